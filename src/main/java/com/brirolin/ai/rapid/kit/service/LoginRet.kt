/*
 * Login response decoded from JSON, where both fields are nullable and become null when their keys
 * are absent.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRet(
    @SerialName("expires_in")
    val expiresInSeconds: Int? = null,
    @SerialName("access_token")
    val accessToken: String? = null
)
