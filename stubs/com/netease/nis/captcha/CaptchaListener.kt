// Stands in for the captcha SDK's listener (com.netease.nis.captcha, not served by Maven Central).
package com.netease.nis.captcha

interface CaptchaListener {
    fun onCaptchaShow()
    fun onValidate(result: String?, validate: String?, msg: String?, response: String?, call: String?)
    fun onError(code: Int, msg: String?)
    fun onClose(closeType: Captcha.CloseType?)
}
