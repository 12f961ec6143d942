/*
 * Wraps a native stream handle built from a device id. It takes in packets through their native
 * handles and returns indexed providers as Provider wrappers. release frees the handle once and
 * sets the pointer to 0.
 */
package com.brirolin.ai.rapid.kit

class RelayStream private constructor(
    deviceId: String
) {

    internal var nativePointer: Long = nativeCreate(deviceId)
        private set

    fun release() {
        if (nativePointer != 0L) {
            nativeRelease(nativePointer)
            nativePointer = 0L
        }
    }

    fun enqueue(packet: Packet) {
        nativeEnqueue(nativePointer, packet.nativePacket)
    }

    fun getProvider(index: Int): Provider {
        // Each call builds a new Provider around the pointer returned for that index.
        return Provider.fromNativePointer(nativeGetIndexedProvider(nativePointer, index))
    }

    private external fun nativeCreate(deviceId: String): Long
    private external fun nativeEnqueue(ptr: Long, packet: Long)
    private external fun nativeGetIndexedProvider(ptr: Long, index: Int): Long

    private external fun nativeRelease(ptr: Long)

    companion object {

        fun create(deviceId: String): RelayStream {
            return RelayStream(deviceId)
        }
    }

}
