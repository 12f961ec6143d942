package app.callbacks

import pigeon.ProxyRegistrar

/** A JavaScript channel of a WebView; its messages go to the host through [api]. */
class WebViewChannel(val api: Api) {

    /** The channel's host API: [codecHolder] gives the codec and the messenger. */
    class Api(val codecHolder: ProxyRegistrar)
}
