// Stands in for the message channel's error reply (a Pigeon-style wrapError).
package failures

import android.util.Log

/**
 * No FlutterError case here: Pigeon's wrapError gives such an error's own code, message and
 * details.
 */
object ErrorResults {
    /** The error reply: the error's class name, message and detail. */
    fun failure(error: Throwable): List<Any?> =
        listOf(error.javaClass.simpleName, error.message, Log.getStackTraceString(error))
}
