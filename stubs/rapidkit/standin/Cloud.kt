// Stands in for the SDK maker's cloud, reached through the native libraries (RapidKit, RapidCore):
// the core's settings, accounts, verification codes, tokens, the session and the devices of
// devices.json, all in memory. Answers are handles into its tables, as the native side gives them.
package rapidkit.standin

import http.HttpRequestMethod
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.random.Random

object Cloud {
    const val NAME = "rapidkit.standin"

    const val BAD_REQUEST = 400
    const val NO_SESSION = 401
    const val WRONG_PASSWORD = 403
    const val NOT_FOUND = 404
    const val TAKEN = 409
    const val WRONG_CODE = 422

    class Answer(val success: Boolean, val code: Int, val message: String, val data: String = "")
    class Token(val userId: Int, val issueAt: Int, val expiresIn: Int)
    class AuthAnswer(val token: Token?, val code: Int, val message: String)
    class Account(val id: Int, val username: String?, var pwd: String?, var nickname: String)

    var appId = ""
    var packageName = ""
    var language = ""

    /** The text messages the user reads: the latest unused code sent for (username, scene). */
    val outbox = mutableMapOf<Pair<String, String>, String>()
    private val accounts = mutableMapOf<Int, Account>()
    private val linked = mutableMapOf<String, Int>()
    private val tokens = mutableMapOf<String, Token>()
    private var session: Int? = null
    private var devices = load()
    val answers = mutableMapOf<Long, Answer>()
    val authAnswers = mutableMapOf<Long, AuthAnswer>()
    private var nextHandle = 1L
    private var nextUser = 1

    val deviceIds: List<String> get() = devices.map { id(it) }

    fun knowsDevice(deviceId: String): Boolean = device(deviceId) != null

    fun reset() {
        appId = ""; packageName = ""; language = ""
        outbox.clear(); accounts.clear(); linked.clear(); tokens.clear(); session = null
        devices = load()
        answers.clear(); authAnswers.clear()
    }

    fun initialize(appId: String, packageName: String, language: String): Int {
        this.appId = appId
        this.packageName = packageName
        this.language = language
        return if (appId.isNotEmpty() && packageName.isNotEmpty()) 1 else 0
    }

    /** Checks a token this cloud issued and makes its account the session. */
    fun authenticate(token: String): Long {
        val t = tokens[token]?.takeIf { it.userId in accounts && it.issueAt + it.expiresIn > now() }
        if (t != null) session = t.userId
        val answer = if (t != null) AuthAnswer(t, 0, "ok") else AuthAnswer(null, NO_SESSION, "Invalid token")
        return nextHandle++.also { authAnswers[it] = answer }
    }

    fun request(path: String, method: Int, body: String): Long {
        val key = "${HttpRequestMethod.entries.getOrNull(method)} $path"
        val p = JSONObject(body.ifEmpty { "{}" })
        val answer = openRoutes[key]?.invoke(p) ?: run {
            val route = userRoutes[key] ?: return@run fail(NOT_FOUND, "No route for $key")
            val user = session?.let { accounts[it] } ?: return@run fail(NO_SESSION, "Sign-in required")
            route(user, p)
        }
        return nextHandle++.also { answers[it] = answer }
    }

    private val openRoutes: Map<String, (JSONObject) -> Answer> = mapOf(
        "POST /v2/msg/send-code" to { p -> sendCode(p.optString("username"), p.optString("scene")) },
        "POST /v2/msg/verify-code" to { p ->
            if (codeMatches(p, p.optString("scene"))) ok() else fail(WRONG_CODE, "Wrong verification code")
        },
        "POST /v2/user/signup" to { p -> signup(p) },
        "POST /v2/user/pwd/reset" to { p -> resetPassword(p) },
        "POST /v2/user/login" to { p ->
            accounts.values.find { it.username == p.optString("username") && it.pwd == p.optString("pwd") }
                ?.let { issue(it) } ?: fail(WRONG_PASSWORD, "Wrong username or password")
        },
        "POST /v2/user/login/facebook" to { p -> linkedLogin("facebook", p.optString("id_token")) },
        "POST /v2/user/login/line" to { p -> linkedLogin("line", p.optString("id_token")) },
        "POST /v2/user/login/google" to { p -> linkedLogin("google", p.optString("id_token")) },
        "POST /v2/user/login/wechat" to { p -> linkedLogin("wechat", p.optString("code")) },
    )

    private val userRoutes: Map<String, (Account, JSONObject) -> Answer> = mapOf(
        "GET /v2/user" to { u, _ ->
            ok(JSONObject().put("user_id", "${u.id}").put("nickname", u.nickname).put("username", u.username))
        },
        "GET /v2/user/logout" to { _, _ -> session = null; ok() },
        "DELETE /v2/user" to { u, _ ->
            accounts.remove(u.id)
            linked.values.removeAll { it == u.id }
            tokens.values.removeAll { it.userId == u.id }
            session = null
            ok()
        },
        "PATCH /v2/user/nickname" to { u, p -> u.nickname = p.optString("nickname"); ok() },
        "PATCH /v2/user/pwd" to { u, p ->
            if (u.pwd != p.optString("old_pwd")) fail(WRONG_PASSWORD, "Wrong password")
            else { u.pwd = p.optString("new_pwd"); ok() }
        },
        "POST /v2/device/list" to { _, p -> deviceList(p) },
        "POST /v2/device/online" to { _, p ->
            byDevice(p) { JSONObject().put("is_online", DeviceSide.isEstablished(id(it))) }
        },
        "POST /v2/stats/battery" to { _, p -> byDevice(p) { it.getJSONObject("battery") } },
        "POST /v2/device/thumbnail" to { _, p -> byDevice(p) { it.getJSONObject("thumbnail") } },
        "POST /v2/device/tz" to { _, p -> byDevice(p) { it.getJSONObject("tz") } },
        "PATCH /v2/device/name" to { _, p ->
            device(p.optString("device_id"))?.let {
                it.getJSONObject("primary").put("device_name", p.optString("name")); ok()
            } ?: fail(NOT_FOUND, "No such device")
        },
        "PATCH /v2/device/tz" to { _, p ->
            device(p.optString("device_id"))?.let {
                it.getJSONObject("tz").put("tz", p.optString("zone")).put("time", p.optString("time")); ok()
            } ?: fail(NOT_FOUND, "No such device")
        },
    )

    private fun sendCode(username: String, scene: String): Answer {
        if (username.isEmpty()) return fail(BAD_REQUEST, "Username required")
        outbox[username to scene] = "%06d".format(Random.nextInt(1_000_000))
        return ok(JSONObject().put("expires_in", 300).put("robot_check", false)
            .put("account_exist", accounts.values.any { it.username == username }))
    }

    private fun codeMatches(p: JSONObject, scene: String): Boolean =
        p.optString("code").isNotEmpty() && outbox[p.optString("username") to scene] == p.optString("code")

    private fun signup(p: JSONObject): Answer {
        val username = p.optString("username")
        if (!codeMatches(p, "REGISTER")) return fail(WRONG_CODE, "Wrong verification code")
        if (accounts.values.any { it.username == username }) return fail(TAKEN, "Username taken")
        outbox.remove(username to "REGISTER")
        accounts[nextUser] = Account(nextUser++, username, p.optString("pwd"), username)
        return ok()
    }

    private fun resetPassword(p: JSONObject): Answer {
        val username = p.optString("username")
        if (!codeMatches(p, "FORGET")) return fail(WRONG_CODE, "Wrong verification code")
        val account = accounts.values.find { it.username == username } ?: return fail(NOT_FOUND, "No such account")
        outbox.remove(username to "FORGET")
        account.pwd = p.optString("pwd")
        return ok()
    }

    /** Signs in the account tied to the provider and its token, made on first use. */
    private fun linkedLogin(provider: String, token: String): Answer {
        if (token.isEmpty()) return fail(BAD_REQUEST, "Token required")
        val id = linked.getOrPut("$provider:$token") {
            accounts[nextUser] = Account(nextUser, null, null, "$provider user")
            nextUser++
        }
        return issue(accounts.getValue(id))
    }

    private fun issue(account: Account): Answer {
        val token = UUID.randomUUID().toString()
        tokens[token] = Token(account.id, now(), 7200)
        return ok(JSONObject().put("access_token", token).put("expires_in", 7200))
    }

    private fun deviceList(p: JSONObject): Answer {
        val deviceId = p.optString("device_id").ifEmpty { p.optString("uuid") }
        val name = p.optString("name")
        val found = devices.filter {
            (deviceId.isEmpty() || id(it) == deviceId) &&
                it.getJSONObject("primary").getString("device_name").contains(name, ignoreCase = true)
        }
        val items = found.drop(p.optInt("offset")).take(p.optInt("limit")).map { it.getJSONObject("primary") }
        return ok(JSONObject().put("items", JSONArray(items)).put("total", found.size))
    }

    /** A JSON object keyed by each known id of the comma-separated device_id. */
    private fun byDevice(p: JSONObject, value: (JSONObject) -> JSONObject): Answer {
        val result = JSONObject()
        p.optString("device_id").split(",").forEach { id -> device(id)?.let { result.put(id, value(it)) } }
        return ok(result)
    }

    private fun device(id: String) = devices.find { id(it) == id }

    private fun id(device: JSONObject) = device.getJSONObject("primary").getString("device_id")

    private fun ok(data: JSONObject? = null) = Answer(true, 0, "ok", data?.toString() ?: "")

    private fun fail(code: Int, message: String) = Answer(false, code, message)

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private fun load(): List<JSONObject> {
        val text = Cloud::class.java.getResourceAsStream("devices.json")!!.bufferedReader().use { it.readText() }
        val array = JSONArray(text)
        return List(array.length()) { array.getJSONObject(it) }
    }
}
