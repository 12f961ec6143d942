package app.ble

import M1.k_2
import android.util.Log
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener

class CaptchaResultListener(val callback: k_2) : CaptchaListener {
    /**
     * Closing without validating sends nothing to the callback.
     */
    override fun onClose(closeType: Captcha.CloseType?) {}
    override fun onValidate(result: String?, validate: String?, msg: String?, response: String?, call: String?) {
        Log.d("_RapidKitPlugin_", "[onMethodCall] onValidate: $result, $validate, $msg, $response, $call")
        // Only the exact string "true" counts as success. A null validate token is passed on as an
        // empty string.
        val success: Boolean = result == "true"
        if (success) {
            callback.c(validate ?: "")
        } else {
            callback.c("ERROR:UNKNOWN")
        }
    }

    override fun onError(code: Int, msg: String?) {
        // Errors share the success channel as text, for example "ERROR:5:null" when msg is null.
        val error = "ERROR:$code:$msg"
        callback.c(error)
    }

    override fun onCaptchaShow() {}
}
