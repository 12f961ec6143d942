/*
 * Holds a request outcome with an optional code, message and payload; toRet drops the payload.
 */
package com.brirolin.ai.rapid.kit

data class Resp<T>(
    val success: Boolean,
    val code: Int? = null,
    val message: String? = null,
    val data: T? = null
) {

    fun toRet(): Ret {
        // A failure with no code or no message becomes -1 or "Unknown Error".
        return if (success) Ret.success() else Ret.error(code ?: -1, message ?: "Unknown Error")
    }

    override fun toString(): String {
        return "Resp{success: $success, code: $code, message: $message, data: $data}"
    }

    companion object {

        fun <T> success(data: T?) = Resp(true, 0, null, data)

        fun <T> error(code: Int, message: String) = Resp<T>(false, code, message, null)

    }

}
