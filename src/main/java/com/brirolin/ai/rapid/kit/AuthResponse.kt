/*
 * Copies a native authentication response into an immutable Response and releases the native
 * object. fromPointer reads each field through its own native getter, and the pointer is freed
 * whether the reads succeed or throw, so it must not be used after the call.
 */
package com.brirolin.ai.rapid.kit

/**
 * 认证响应处理类
 *
 * 处理Native层返回的认证响应数据
 */
object AuthResponse {

    data class Response(
        val userId: Int,
        val issueAt: Int,
        val expiresIn: Int,
        val success: Boolean,
        val message: String,
        val code: Int
    )

    /**
     * 从Native指针创建响应对象
     *
     * @param pointer Native响应对象指针
     * @return 认证响应对象，失败时返回null
     */
    fun fromPointer(pointer: Long): Response? {
        /**
         * A zero pointer means there is no native response, so nothing is read or freed and null
         * is returned.
         */
        if (pointer != 0L) {
            return try {
                Response(
                    userId = nativeAuthRespGetUserId(pointer),
                    issueAt = nativeAuthRespGetIssueAt(pointer),
                    expiresIn = nativeAuthRespGetExpiresIn(pointer),
                    success = nativeAuthRespGetSuccess(pointer) != 0,
                    message = nativeAuthRespGetMessage(pointer),
                    code = nativeAuthRespGetCode(pointer),
                )
            } catch (e: Exception) {
                null
            } finally {
                // Runs after the Response is built and also after an exception, so each non-zero
                // pointer is freed exactly once.
                nativeAuthRespFree(pointer)
            }
        }

        return null
    }

    private external fun nativeAuthRespFree(pointer: Long)
    private external fun nativeAuthRespGetUserId(pointer: Long): Int
    private external fun nativeAuthRespGetIssueAt(pointer: Long): Int
    private external fun nativeAuthRespGetExpiresIn(pointer: Long): Int
    private external fun nativeAuthRespGetSuccess(pointer: Long): Int
    private external fun nativeAuthRespGetMessage(pointer: Long): String
    private external fun nativeAuthRespGetCode(pointer: Long): Int
}
