/*
 * Holds a success or failure result with no payload. success leaves code and message null, while
 * error sets both.
 */
package com.brirolin.ai.rapid.kit

data class Ret(
    val success: Boolean,
    val code: Int? = null,
    val message: String? = null
) {

    override fun toString(): String {
        return "Ret{success: $success, code: $code, message: $message}"
    }

    companion object {

        fun success() = Ret(true)

        fun error(code: Int, message: String) = Ret(false, code, message)

    }

}
