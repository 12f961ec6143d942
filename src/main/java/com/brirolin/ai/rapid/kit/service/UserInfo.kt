/*
 * Maps "user_id", "nickname" and "username" to id, nickName and account; each is nullable and
 * decodes as null when its key is absent.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    @SerialName("user_id")
    val id: String? = null,
    @SerialName("nickname")
    val nickName: String? = null,
    @SerialName("username")
    val account: String? = null
)
