/*
 * Maps "tz" to timezone and "time" to deviceTime; both stay strings and default to empty when
 * absent.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Timezone(
    @SerialName("tz")
    val timezone: String = "",
    @SerialName("time")
    val deviceTime: String = ""
)
