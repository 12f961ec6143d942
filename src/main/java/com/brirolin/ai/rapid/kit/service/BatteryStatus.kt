/*
 * Battery state decoded from JSON, where every field has a default, so missing keys decode to 0 or
 * false.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BatteryStatus(
    @SerialName("qoe")
    val level: Int = 0,
    @SerialName("is_qoe_low")
    val isLow: Boolean = false,
    @SerialName("is_charging")
    val isCharging: Boolean = false,
)
