/*
 * Sends commands over a native channel created from a Pipe and waits for the single reply
 * delivered through onNativeResponse. request holds requestLock for the whole round trip: it
 * stores a one-shot callback and then calls nativeRequest. onNativeResponse parses the JSON reply,
 * resumes the suspended caller with a Resp and clears the callback. Because the callback is stored
 * before the native call, and the lock is held until the reply arrives, requests on one instance
 * never overlap.
 */
package com.brirolin.ai.rapid.kit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * RAPID指令通道类
 *
 * 提供指令发送和响应处理功能
 */
class Instruct private constructor(pipe: Pipe) {
    /**
     * Set to the native handle at construction and to zero by release; a request after release
     * passes zero to native code.
     */
    internal var nativePointer: Long = nativeCreate(pipe.nativePointer)
        private set

    private val json: Json = Json { ignoreUnknownKeys = true }

    companion object {
        /**
         * The reply's code field is compared with these values: only 0 counts as success, and any
         * other value goes to the caller through Resp.error.
         */
        const val RAPID_Core_InstructState_RESPONSE_SUCCESS = 0      // 指令响应成功
        const val RAPID_Core_InstructState_TRANSPORT_UNAVAILABLE = 1 // 指定通道不可用
        const val RAPID_Core_InstructState_RESPONSE_TIMEOUT = 2      // 指令回复超时
        const val RAPID_Core_InstructState_DUPLICATE_INSTRUCT = 3    // 发送重复指令
        const val RAPID_Core_InstructState_FAILED_INSTRUCT = 4       // 指令打包失败
        const val RAPID_Core_InstructState_UNKNOWN = 5               // 未知类型
        const val RAPID_Core_InstructState_DEVICE_IN_PROGRESS = 6    // 设备：正处于其它Command的回调中，不能响应
        const val RAPID_Core_InstructState_DEVICE_ERROR_HEADER = 7   // 设备：包头错误
        const val RAPID_Core_InstructState_DEVICE_UNSUPPORT_CMD = 8  // 设备：不支持的指令
        const val RAPID_Core_InstructState_DEVICE_INVALID_PARAM = 9  // 设备：非法参数
        const val RAPID_Core_InstructState_DEVICE_LACK_OF_RESOURCE = 10 // 设备：资源不够
        const val RAPID_Core_InstructState_DEVICE_ERROR_INTERNAL = 11 // 设备：设备错误
        const val RAPID_Core_InstructState_DEVICE_NOT_ALLOWED = 12   // 设备：禁止执行当前操作

        /**
         * 创建指令通道实例
         *
         * @param pipe 管道对象
         * @return 指令通道实例
         */
        fun create(pipe: Pipe): Instruct {
            return Instruct(pipe)
        }
    }

    /**
     * Only one pending request is tracked; a later request waits on requestLock until it is answered.
     */
    private var responseCallback: (Resp<String>.() -> Unit)? = null
    private val requestLock = Mutex()

    /**
     * 发送指令
     *
     * @param command 指令命令
     * @param bodyStr 指令数据体
     * @return 指令响应结果
     */
    suspend fun request(command: String, bodyStr: String): Resp<String> =
        withContext(Dispatchers.IO) {
            // The lock is released only after the continuation is resumed, so later requests wait
            // until the current reply has been handled.
            requestLock.withLock {
                suspendCoroutine { cont ->
                    synchronized(this@Instruct) {
                        // Stored before nativeRequest is called, so a reply that arrives at once
                        // still finds the callback.
                        responseCallback = {
                            cont.resume(this)
                        }
                    }

                    nativeRequest(nativePointer, command, bodyStr)
                }
            }
        }

    /**
     * 释放指令通道资源
     */
    fun release() {
        nativePointer.let {
            if (it != 0L) {
                nativeRelease(it)
                nativePointer = 0
            }
        }
    }

    fun onNativeResponse(jsonStr: String) {
        synchronized(this) {
            try {
                val jsonObject = json.parseToJsonElement(jsonStr).jsonObject
                // A missing, null or non-numeric code becomes -1 and is reported as an error; both
                // 0 and "0" give success.
                val code = jsonObject["code"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: -1

                if (code == RAPID_Core_InstructState_RESPONSE_SUCCESS) {
                    // On success the data element is re-encoded as JSON text, so
                    // {"code":0,"data":{"a":1}} yields {"a":1}; without data the result is an
                    // empty string.
                    jsonObject["data"]?.let {
                        responseCallback?.invoke(Resp.success(json.encodeToString(JsonElement.serializer(), it)))
                    } ?: responseCallback?.invoke(Resp.success(""))
                } else {
                    responseCallback?.invoke(Resp.error(code, ""))
                }
            } catch (_: Exception) {
                // Text that does not parse, or a reply that is not a JSON object, is reported with
                // code -999.
                responseCallback?.invoke(Resp.error(-999, ""))
            } finally {
                // The callback is used for a single response only
                responseCallback = null
            }
        }
    }

    // Native methods
    private external fun nativeCreate(pipePointer: Long): Long
    private external fun nativeRelease(pointer: Long)
    external fun nativeRequest(pointer: Long, command: String, bodyStr: String)
}
