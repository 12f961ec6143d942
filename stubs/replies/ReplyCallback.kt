// Stands in for the host's reply handler of a channel message: hands the reply to its callback.
package replies

import results.ResultCallback

class ReplyCallback(val kind: Int, val callback: ResultCallback) {
    fun reply(value: Any?) {
        callback.onResult(value)
    }
}
