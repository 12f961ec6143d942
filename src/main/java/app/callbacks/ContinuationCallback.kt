/*
 * Sends a value that the WebView hands back to the reply of a pending request. The error check on
 * the value decides the outcome: if `Outcome.exceptionOrNull` finds an error, the reply gets
 * `ErrorResults.failure` of it. Otherwise the reply gets a one-element list holding the value,
 * even when that value is null. Kind only picks which type the value is cast to.
 */
package app.callbacks

import android.webkit.ValueCallback
import failures.ErrorResults
import functions.CallbackFunction
import outcome.Outcome

/**
 * Hands a value delivered by the WebView to the reply of a pending request.
 * [kind] 0 expects a Boolean value, any other kind a String.
 */
class ContinuationCallback(val continuation: CallbackFunction, val kind: Int) : ValueCallback<Any?> {

    override fun onReceiveValue(value: Any?) {
        when (kind) {
            0 -> {
                // A non-null value that is not a Boolean makes this cast throw ClassCastException
                // before any reply is sent.
                val result = value as Boolean?
                val request = continuation as PendingRequest
                val error = Outcome.exceptionOrNull(result)
                val reply = request.reply
                if (error != null) {
                    reply.send(ErrorResults.failure(error))
                } else {
                    reply.send(listOf(result))
                }
            }

            else -> {
                // Any kind other than 0 lands here, so a non-null non-String value throws
                // ClassCastException at this cast.
                val result = value as String?
                val request = continuation as PendingRequest
                val error = Outcome.exceptionOrNull(result)
                val reply = request.reply
                if (error != null) {
                    reply.send(ErrorResults.failure(error))
                } else {
                    reply.send(listOf(result))
                }
            }
        }
    }
}
