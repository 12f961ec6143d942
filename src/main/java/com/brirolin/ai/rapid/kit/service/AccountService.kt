/*
 * Wraps the account endpoints of a remote service: sign-up, verification codes, password login and
 * reset, social logins, profile reads and edits, logout and deletion. Every function suspends and
 * builds one request through the Http builder by setting a path, parameters and an HTTP verb, then
 * finishes with toRet or toResp. Functions whose reply carries data pass toResp a lambda that
 * turns the body text into a VerificationCode, LoginRet or UserInfo, or into null when the text is
 * null, empty or fails to decode. The object itself holds only constants.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http

object AccountService {
    /**
     * Defaults used when callers omit a code; register is the only function that sends
     * country_code with a default, while the social logins require it explicitly.
     */
    const val COUNTRY_CODE_DEFAULT = "CN"
    const val AREA_CODE_DEFAULT = "86"

    /**
     * Values for the scene parameter of requireCode and checkVerificationCode; they are passed
     * through unchanged, so any other string is sent as given.
     */
    const val SCENE_REGISTER = "REGISTER"
    const val SCENE_FORGET_PASSWORD = "FORGET"

    /**
     * A null username is sent as an empty parameter; requireCode never passes robotCheck, so
     * robot_check always goes out with its default.
     */
    private suspend fun _requireCode(username: String?, scene: String, areaCode: String = AREA_CODE_DEFAULT, robotCheck: String = ""): Any {
        return Http.create()
            .path("/v2/msg/send-code")
            .param("username", username ?: "")
            .param("area_code", areaCode)
            .param("scene", scene)
            .param("robot_check", robotCheck)
            .post()
            .toResp {
                // Returning null instead of throwing keeps an empty or malformed body from
                // aborting the coroutine; toResp receives null in that case.
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(VerificationCode.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * Takes a verification code along with the password; SCENE_REGISTER is the scene constant for
     * requesting such a code through requireCode.
     */
    suspend fun register(username: String, code: String, pwd: String, areaCode: String = AREA_CODE_DEFAULT, countryCode: String = COUNTRY_CODE_DEFAULT): Any {
        return Http.create()
            .path("/v2/user/signup")
            .param("username", username)
            .param("code", code)
            .param("pwd", pwd)
            .param("area_code", areaCode)
            .param("country_code", countryCode)
            .post()
            .toRet()
    }

    /**
     * Forwards to _requireCode with a non-null username and no robot check.
     */
    suspend fun requireCode(username: String, scene: String, areaCode: String = AREA_CODE_DEFAULT): Any {
        return _requireCode(username, scene, areaCode)
    }

    /**
     * Sends the same fields as register except country_code; SCENE_FORGET_PASSWORD is the matching
     * scene constant for requireCode.
     */
    suspend fun resetPassword(username: String, code: String, pwd: String, areaCode: String = AREA_CODE_DEFAULT): Any {
        return Http.create()
            .path("/v2/user/pwd/reset")
            .param("username", username)
            .param("code", code)
            .param("pwd", pwd)
            .param("area_code", areaCode)
            .post()
            .toRet()
    }

    /**
     * Decodes into LoginRet, the same type the four social logins decode into, so callers can
     * handle every login path alike.
     */
    suspend fun login(username: String, pwd: String, areaCode: String = AREA_CODE_DEFAULT): Any {
        return Http.create()
            .path("/v2/user/login")
            .param("username", username)
            .param("pwd", pwd)
            .param("area_code", areaCode)
            .post()
            .toResp {
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(LoginRet.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * A GET with no parameters that reports only through toRet, with no decoded body.
     */
    suspend fun logout(): Any {
        return Http.create()
            .path("/v2/user/logout")
            .get()
            .toRet()
    }
    /**
     * Shares the /v2/user path with delete, so only the verb separates reading the user from
     * removing it.
     */
    suspend fun detail(): Any {
        return Http.create()
            .path("/v2/user")
            .get()
            .toResp {
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(UserInfo.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * Uses PATCH, like changePassword, and sends only the new nickname.
     */
    suspend fun changeNickname(nickname: String): Any {
        return Http.create()
            .path("/v2/user/nickname")
            .param("nickname", nickname)
            .patch()
            .toRet()
    }

    suspend fun delete(): Any {
        return Http.create()
            .path("/v2/user")
            .delete()
            .toRet()
    }

    /**
     * Unlike _requireCode, this sends no area_code, only username, scene and code.
     */
    suspend fun checkVerificationCode(username: String, scene: String, code: String): Any {
        return Http.create()
            .path("/v2/msg/verify-code")
            .param("username", username)
            .param("scene", scene)
            .param("code", code)
            .post()
            .toRet()
    }

    /**
     * Sends the old and new passwords as old_pwd and new_pwd, with no username or area code.
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): Any {
        return Http.create()
            .path("/v2/user/pwd")
            .param("old_pwd", oldPassword)
            .param("new_pwd", newPassword)
            .patch()
            .toRet()
    }

    /**
     * The provider token goes in id_token; countryCode has no default here, unlike register.
     */
    suspend fun loginViaFacebook(token: String, countryCode:String): Any {
        return Http.create()
            .path("/v2/user/login/facebook")
            .param("id_token", token)
            .param("country_code", countryCode)
            .post()
            .toResp {
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(LoginRet.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * Also sends an access_token parameter, which the other social logins do not.
     */
    suspend fun loginViaLine(token: String, countryCode:String): Any {
        return Http.create()
            .path("/v2/user/login/line")
            .param("access_token", "")
            .param("id_token", token)
            .param("country_code", countryCode)
            .post()
            .toResp {
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(LoginRet.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

    suspend fun loginViaGoogle(token: String, countryCode:String): Any {
        return Http.create()
            .path("/v2/user/login/google")
            .param("id_token", token)
            .param("country_code", countryCode)
            .post()
            .toResp {
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(LoginRet.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * Sends the provider value as code rather than id_token.
     */
    suspend fun loginViaWechat(code: String, countryCode:String): Any {
        return Http.create()
            .path("/v2/user/login/wechat")
            .param("code", code)
            .param("country_code", countryCode)
            .post()
            .toResp {
                try {
                    if (it.isNullOrEmpty()) null else Http.json.decodeFromString(LoginRet.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
    }

}
