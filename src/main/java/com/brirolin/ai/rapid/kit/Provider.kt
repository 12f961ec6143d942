/*
 * Holds a native pointer as a plain value, without making native calls.
 */
package com.brirolin.ai.rapid.kit

class Provider(val nativePointer: Long) {

    companion object {
        internal fun fromNativePointer(pointer: Long): Provider {
            return Provider(pointer)
        }
    }

}
