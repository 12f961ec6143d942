// Stands in for the host's basic message channel: encodes a message with its codec and sends it
// on its name through the messenger.
package channels

import messaging.Messenger
import replies.ReplyCallback

class MessageChannel(
    val messenger: Messenger,
    val name: String,
    val codec: (Any?) -> Any?,
    val taskQueue: Any?,
    val flags: Int
) {
    fun send(message: Any?, reply: ReplyCallback) {
        // The reply reaches the callback undecoded, unlike Flutter's BasicMessageChannel, which
        // decodes it with the codec.
        messenger.send(name, codec(message), reply)
    }
}
