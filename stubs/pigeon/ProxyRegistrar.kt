// Stands in for the WebView plug-in's proxy API registrar: the messenger and the codec of its channels.
package pigeon

import messaging.Messenger

class ProxyRegistrar(val messenger: Messenger, private val encode: (Any?) -> Any?) {
    fun getCodec(): (Any?) -> Any? = encode
}
