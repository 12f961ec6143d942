/*
 * Adapts captcha outcomes to a ChannelResult, always through success. Failures are encoded as
 * strings starting with ERROR, and close and show events are ignored.
 */
package app.ble

import android.util.Log
import channel.ChannelResult
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener

class CaptchaResultListener(val callback: ChannelResult) : CaptchaListener {
    override fun onClose(closeType: Captcha.CloseType?) {}
    override fun onValidate(result: String?, validate: String?, msg: String?, response: String?, call: String?) {
        Log.d("_RapidKitPlugin_", "[onMethodCall] onValidate: $result, $validate, $msg, $response, $call")
        // Only the exact string "true" counts as passed; null or any other value sends
        // ERROR:UNKNOWN.
        val success: Boolean = result == "true"
        if (success) {
            callback.success(validate ?: "")
        } else {
            callback.success("ERROR:UNKNOWN")
        }
    }

    override fun onError(code: Int, msg: String?) {
        val error = "ERROR:$code:$msg"
        callback.success(error)
    }

    override fun onCaptchaShow() {}
}
