/*
 * Holds one device's descriptive fields, decoded from snake_case JSON keys whose names differ from
 * the properties; for example, connect_way becomes connectionMode and extends becomes
 * extendAbilities. Every field has a default, so a payload that lacks any key still decodes, with
 * an empty string or false in its place.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The abilities and attribute fields stay as raw Strings, and this class does not parse their
 * contents.
 */
@Serializable
data class Primary(
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("device_name") val deviceName: String = "",
    @SerialName("connect_way") val connectionMode: String = "",
    @SerialName("product_name") val productName: String = "",
    @SerialName("is_owner") val isOwner: Boolean = false,
    @SerialName("abilities") val deviceAbilities: String = "",
    @SerialName("attrs") val deviceAttributes: String = "",
    @SerialName("ext_attrs") val extraDeviceAttributes: String = "",
    @SerialName("ai_abilities") val aiAbilities: String = "",
    @SerialName("extends") val extendAbilities: String = "",
)
