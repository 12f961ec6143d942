/*
 * Maps "image_path" to url and "event_time" to updateAt; absent keys take the declared defaults.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Thumbnail(
    @SerialName("image_path")
    val url: String = "",
    @SerialName("event_time")
    val updateAt: Int = 0
)
