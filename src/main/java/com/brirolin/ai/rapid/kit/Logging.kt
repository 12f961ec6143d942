/*
 * Forwards info messages to Log.i with the given tag unchanged.
 */
package com.brirolin.ai.rapid.kit

import android.util.Log

/**
 * SDK logging; messages go to android.util.Log.
 */
object Logging {

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
