// Stands in for the captcha SDK's service (com.netease.nis.captcha, not served by Maven Central):
// validate() shows the captcha, then answers with a token it makes for the captcha id, or with
// an error when it was started without a captcha id.
package com.netease.nis.captcha

import java.util.UUID

class Captcha(private val captchaId: String?, private val listener: CaptchaListener) {
    // No close type is named by the callers.
    enum class CloseType

    fun validate() {
        listener.onCaptchaShow()
        if (captchaId.isNullOrEmpty()) {
            listener.onError(1, "captchaId is empty")
        } else {
            listener.onValidate("true", "$captchaId:${UUID.randomUUID()}", null, null, null)
        }
    }
}
