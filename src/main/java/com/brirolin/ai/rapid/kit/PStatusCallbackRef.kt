/*
 * A single-method interface, so a Kotlin lambda can implement it.
 */
package com.brirolin.ai.rapid.kit

/**
 * Called by the native side with the pipe's new status each time it changes.
 */
fun interface PStatusCallbackRef {
    fun onStatus(status: Int)
}
