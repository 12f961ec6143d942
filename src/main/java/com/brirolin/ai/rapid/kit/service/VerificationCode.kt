/*
 * Serializable record of an expiry in seconds and two flags, read from snake_case JSON keys.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key missing from the input decodes to its null default.
 */
@Serializable
data class VerificationCode(
    @SerialName("expires_in")
    val expiresInSeconds: Int? = null,
    @SerialName("robot_check")
    val requireRobotCheck: Boolean? = null,
    @SerialName("account_exist")
    val accountExist: Boolean? = null,
)
