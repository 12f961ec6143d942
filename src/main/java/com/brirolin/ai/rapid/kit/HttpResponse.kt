/*
 * Carries one raw cloud reply and turns it into a Resp. Success keeps the body for decoding;
 * failure keeps the code, with Unknown Error when there is no message.
 */
package com.brirolin.ai.rapid.kit

data class HttpResponse(
    val data: String? = null,
    val success: Boolean,
    val message: String?,
    val code: Int
) {

    /** On success the body decoded by block, else the failure's code and message. */
    fun <T> toResp(block: (String?) -> T?): Resp<T> {
        return if (success) Resp.success(block(data)) else Resp.error(code, message ?: "Unknown Error")
    }

    fun toRet(): Resp<Unit> {
        return if (success) Resp.success(Unit) else Resp.error(code, message ?: "Unknown Error")
    }
}
