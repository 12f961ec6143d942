/*
 * Maps the JSON keys is_online, up_at and down_at to an online flag and two Int times, which
 * default to false and 0 when a key is missing.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnlineStatus(
    @SerialName("is_online") val isOnline: Boolean = false,
    @SerialName("up_at") val onlineAt: Int = 0,
    @SerialName("down_at") val offlineAt: Int = 0
)
