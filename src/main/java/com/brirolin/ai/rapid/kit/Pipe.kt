/*
 * Wraps a native connection handle created from a device id, and each method passes the stored
 * pointer to its native counterpart. Instances come only from create. establish, abolish, requests
 * and status calls all act on that one pointer until destroy frees it and sets it to 0.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class Pipe private constructor(
    deviceId: String
) {

    /**
     * Set once from nativeCreate during construction; only destroy changes it afterwards, to 0.
     */
    internal var nativePointer: Long = nativeCreate(deviceId)
        private set

    fun establish() {
        nativeEstablish(nativePointer)
    }

    fun abolish() {
        nativeAbolish(nativePointer)
    }

    // Runs the native request on the IO dispatcher and suspends until the native callback reports back.
    suspend fun instructRequest(instruct: Int, data: ByteArray, timeout: Int = 5): Resp<ByteArray> {
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Resp<ByteArray>> { continuation ->
                nativeInstructRequest(nativePointer, instruct, data, timeout) {code, data ->
                    continuation.resumeWith(
                        if (code == 0) {
                            Result.success(Resp.success(data ?: ByteArray(0)))
                        } else {
                            Result.success(Resp.error(code, "Instruct request failed with code: $code"))
                        }
                    )
                }
            }
        }

    }

    fun enableLanMode(enable: Boolean) {
        // The native side takes the flag as an Int: true is sent as 1 and false as 0.
        nativeEnableLanMode(nativePointer, if (enable) 1 else 0)
    }

    fun setStatusCallback(callback: PStatusCallbackRef) {
        nativeSetStatusCallback(nativePointer, callback)
    }

    fun getStatus(): Int {
        return nativeGetStatus(nativePointer)
    }

    fun destroy() {
        // A second destroy does nothing, because the first one leaves the pointer at 0.
        if (nativePointer != 0L) {
            nativeDestroy(nativePointer)
            nativePointer = 0L
        }
    }


    private external fun nativeCreate(deviceId: String): Long
    private external fun nativeSetStatusCallback(ptr: Long, callback: PStatusCallbackRef)
    private external fun nativeEstablish(ptr: Long)
    private external fun nativeAbolish(ptr: Long)
    external fun nativeInstructRequest(ptr: Long, command: Int, data: ByteArray, timeout: Int, callback: (Int, ByteArray?) -> Unit)
    private external fun nativeEnableLanMode(ptr: Long, enable: Int)

    private external fun nativeGetStatus(ptr: Long): Int
    private external fun nativeDestroy(ptr: Long)

    companion object {

        fun create(deviceId: String): Pipe {
            return Pipe(deviceId)
        }
    }

}
