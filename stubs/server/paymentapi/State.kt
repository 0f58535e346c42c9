/*
 * Holds the server's mutable state: a JSON tree loaded from data.json by load and extended by
 * merge, plus in-memory sessions, sent codes, crash logs and a call log. A session expires
 * TOKEN_SECONDS after it is issued. clientSession requires a known, unexpired token, and
 * userSession also requires a user who is not locked or closed. checkPin counts failures on the
 * user object, and the MAX_PIN_FAILURES-th failure locks the account, while a correct PIN resets
 * the count. checkCode removes a correct code, so each code works once.
 */
package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.random.Random

/**
 * The stand-in server's in-memory state, seeded from data.json and the areas' own JSON files:
 * users with their accounts, balances and points, and the collections the areas' handlers keep.
 */
class State private constructor(val data: JSONObject) {
    /** A token the server issued: a client token (user null) or a user's session. */
    class Session(val token: String, val user: JSONObject?) {
        var expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000
    }

    val sessions = mutableMapOf<String, Session>()
    /** Crash logs the app sent, oldest first. */
    val crashLogs = mutableListOf<JSONObject>()
    /** Codes sent by SMS or mail, by what they were sent for (phone number, mail address, user id). */
    val sentCodes = mutableMapOf<String, String>()
    /** Every call answered, as "METHOD path -> status", oldest first. */
    val calls = mutableListOf<String>()
    private var nextId = 100000 // above every seeded id

    /** Adds an area's seed data, if it has a file: arrays are appended, other keys set. */
    fun merge(resource: String) {
        val text = State::class.java.getResourceAsStream(resource)?.use { String(it.readBytes()) } ?: return
        val more = JSONObject(text)
        for (key in more.keys()) {
            val value = more.get(key)
            val present = data.opt(key)
            if (value is JSONArray && present is JSONArray) {
                for (i in 0 until value.length()) present.put(value.get(i))
            } else {
                data.put(key, value)
            }
        }
    }

    val users: JSONArray get() = data.getJSONArray("users")

    fun list(key: String): List<JSONObject> {
        val array = data.optJSONArray(key) ?: JSONArray().also { data.put(key, it) }
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    fun userByLoginId(loginId: String): JSONObject? = list("users").firstOrNull { it.getString("login_id") == loginId }

    fun newId(): String = (nextId++).toString()

    /** A new numeric code of the given length, kept under key until it is checked. */
    fun sendCode(key: String, digits: Int): String {
        val code = (1..digits).joinToString("") { Random.nextInt(10).toString() }
        sentCodes[key] = code
        return code
    }

    /** Checks a sent code; a right code is used up. */
    fun checkCode(key: String, code: String) {
        if (sentCodes[key] == null || sentCodes[key] != code) {
            throw PaymentApiServer.ApiError(400, "incorrect_auth_code", "the code does not match")
        }
        sentCodes.remove(key)
    }

    fun issue(user: JSONObject?): Session =
        Session(UUID.randomUUID().toString().replace("-", ""), user).also { sessions[it.token] = it }

    fun clientSession(bearer: String?): Session {
        val session = bearer?.let { sessions[it] }
            ?: throw PaymentApiServer.ApiError(401, "invalid_access_token", "no valid token")
        if (session.expiresAt < System.currentTimeMillis()) {
            throw PaymentApiServer.ApiError(401, "expired_access_token", "the token has expired")
        }
        return session
    }

    fun userSession(bearer: String?): Session {
        val session = clientSession(bearer)
        val user = session.user
            ?: throw PaymentApiServer.ApiError(401, "user_access_token_required", "a user token is required")
        if (user.optBoolean("locked")) {
            throw PaymentApiServer.ApiError(401, "locked_access_token", "the account is locked").detail(LOCKED_MESSAGE)
        }
        if (user.optString("user_status") == "leaved") {
            throw PaymentApiServer.ApiError(401, "invalid_access_token", "the account is closed")
        }
        return session
    }

    /** Lets every token expire, as time passing would. */
    fun expireTokens() {
        sessions.values.forEach { it.expiresAt = 0 }
    }

    /** Checks a user's PIN and counts failures; the last allowed failure locks the account. */
    fun checkPin(user: JSONObject, pin: String) {
        if (user.optBoolean("locked")) {
            throw PaymentApiServer.ApiError(401, "locked_access_token", "the account is locked").detail(LOCKED_MESSAGE)
        }
        if (user.getString("pin") == pin) {
            user.put("pin_failures", 0)
            return
        }
        val failures = user.optInt("pin_failures") + 1
        user.put("pin_failures", failures)
        if (failures >= MAX_PIN_FAILURES) {
            user.put("locked", true)
            throw PaymentApiServer.ApiError(401, "locked_access_token", "the account is locked").detail(LOCKED_MESSAGE)
        }
        throw PaymentApiServer.ApiError(400, "incorrect_pin", (MAX_PIN_FAILURES - failures).toString())
    }

    companion object {
        const val MAX_PIN_FAILURES = 5
        const val TOKEN_SECONDS = 3600L
        /** What the lock screen tells the user. */
        const val LOCKED_MESSAGE = "暗証番号を規定回数以上間違えたため、ご利用を停止しています。お問い合わせ窓口で停止を解除したのち、再読み込みしてください。"

        fun load(): State {
            val text = State::class.java.getResourceAsStream("/paymentapi/data.json")?.use { String(it.readBytes()) }
                ?: error("paymentapi/data.json is not on the class path")
            return State(JSONObject(text))
        }

        /** Whether a JSON array holds the value (org.json as Android ships it has no contains). */
        fun contains(array: JSONArray?, value: Any): Boolean =
            array != null && (0 until array.length()).any { array.opt(it) == value }
    }
}
