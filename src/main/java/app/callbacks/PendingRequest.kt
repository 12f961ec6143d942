/*
 * Passes each value straight on to reply, unchanged and including null.
 */
package app.callbacks

import functions.CallbackFunction

/** A request waiting for its answer; what it is sent goes on to [reply]. */
class PendingRequest(val reply: CallbackFunction) : CallbackFunction {

    override fun send(value: Any?) {
        reply.send(value)
    }
}
