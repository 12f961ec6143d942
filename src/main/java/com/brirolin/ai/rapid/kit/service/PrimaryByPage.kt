/*
 * Maps the "items" key to list and reads total; missing keys decode as an empty list or 0.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrimaryByPage(
    @SerialName("items")
    val list: List<Primary> = emptyList(),
    val total: Int = 0
)
