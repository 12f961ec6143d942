// Stands in for the host's binary messenger: what a channel sends goes to the handler set for
// that channel name, and the handler's answer is the reply (null when no handler is set).
package messaging

import replies.ReplyCallback

class Messenger {

    private val handlers = HashMap<String, (Any?) -> Any?>()

    fun setMessageHandler(channel: String, handler: (Any?) -> Any?) {
        handlers[channel] = handler
    }

    fun send(channel: String, message: Any?, reply: ReplyCallback) {
        reply.reply(handlers[channel]?.invoke(message))
    }
}
