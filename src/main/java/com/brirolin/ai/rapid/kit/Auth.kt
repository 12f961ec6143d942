/*
 * Authenticates an access token in native code and converts the returned pointer through
 * AuthResponse.fromPointer, which also frees it. authenticate runs this on the IO dispatcher and
 * returns the whole response; authenticateSync runs on the calling thread and keeps only the
 * success flag.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 认证类
 *
 * 提供用户认证功能和访问令牌数据结构
 */
object Auth {
    /**
     * 认证结果
     *
     * @property userId 用户ID
     * @property issueAt 令牌发行时间（时间戳）
     * @property expiresIn 令牌过期时间
     */
    data class AccessToken(
        val userId: Int,
        val issueAt: Int,
        val expiresIn: Int

    )

    /**
     * 在IO线程上执行认证
     *
     * @param accessToken 访问令牌
     * @return 认证响应，失败时返回null
     */
    suspend fun authenticate(
        accessToken: String
    ): AuthResponse.Response? =
        withContext(Dispatchers.IO) {
            AuthResponse.fromPointer(nativeAuthenticate(accessToken))
        }

    fun authenticateSync(
        accessToken: String
    ): Boolean {
        AuthResponse.fromPointer(nativeAuthenticate(accessToken))?.let {
            return it.success
        }

        // A zero pointer or a failed read gives null, which counts as not authenticated.
        return false
    }

    private external fun nativeAuthenticate(accessToken: String): Long
}
