package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The settings menu: a new mail address and its code, the login ID, the password and PIN, the
 * notice settings (all and per shop), the PIN asked before showing the payment code, and the code
 * that moves the account to a new phone. Each change is stored on the user, so the next read
 * (GET users/self, login, direct_bank) shows it. Per-shop notice settings are kept in state.data's
 * "shop_notice_settings" (user_id, shop_id, shop_name, accept_shop_notice).
 */
object SettingsApi {
    private const val MAIL_CODE_DIGITS = 6
    private const val CHANGE_DEVICE_DIGITS = 10
    private const val CHANGE_DEVICE_HOURS = 24L
    private val LOGIN_ID = Regex("^[a-zA-Z0-9._@-]{6,16}$")
    private val PASSWORD = Regex("^(?=.*[0-9])(?=.*[a-zA-Z])[\\x21-\\x7e]{8,64}$")
    private val PIN = Regex("^[0-9]{6}$")
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("POST", "/api/v2/users/self/email") { call ->
            val user = call.user()
            val email = call.form("changed_email")
            if (!EMAIL.matches(email)) throw invalid("changed_email", "メールアドレスの形式が正しくありません")
            if (state.list("users").any { it !== user && it.optString("email") == email && it.optString("user_status") != "leaved" }) {
                throw ApiError(400, "registered", "changed_email").parameter("changed_email").detail("このメールアドレスはすでに登録されています")
            }
            user.put("changed_email", email)
            state.sendCode(email, MAIL_CODE_DIGITS)
            null
        }
        api.route("POST", "/api/v2/users/self/email/confirm") { call ->
            val user = call.user()
            val email = call.form("changed_email")
            if (email.isEmpty() || email != user.optString("changed_email")) {
                throw invalid("changed_email", "確認コードを送信したメールアドレスと異なります")
            }
            try {
                state.checkCode(email, call.form("confirm_code"))
            } catch (e: ApiError) {
                throw e.parameter("confirm_code").detail("確認コードが正しくありません")
            }
            user.put("email", email).remove("changed_email")
            null
        }
        api.route("PUT", "/api/v2/users/self/loginid/pin") { call ->
            val user = call.user()
            state.checkPin(user, call.form("pin"))
            val loginId = call.form("change_login_id")
            if (!LOGIN_ID.matches(loginId)) throw invalid("change_login_id", "ログインIDの形式が正しくありません")
            if (state.userByLoginId(loginId).let { it != null && it !== user }) {
                throw ApiError(400, "registered", "change_login_id").parameter("change_login_id").detail("このログインIDはすでに使われています")
            }
            user.put("login_id", loginId)
            null
        }
        // The app sends both keys, the one it does not change empty: a new PIN, a new password or both.
        api.route("PUT", "/api/v2/users/self/security/pin") { call ->
            val user = call.user()
            state.checkPin(user, call.form("current_pin"))
            val pin = call.form("changed_pin").takeUnless { it.isEmpty() || it == "null" }
            val password = call.form("changed_password").takeUnless { it.isEmpty() || it == "null" }
            if (pin == null && password == null) throw invalid("changed_pin", "変更する内容がありません")
            if (pin != null && !PIN.matches(pin)) throw invalid("changed_pin", "暗証番号は数字6桁で入力してください")
            if (password != null && !PASSWORD.matches(password)) throw invalid("changed_password", "パスワードの形式が正しくありません")
            pin?.let { user.put("pin", it) }
            password?.let { user.put("password", it) }
            null
        }
        api.route("GET", "/api/v2/users/self/settings/notice") { call ->
            val user = call.user()
            val shops = shopSettings(state, user).map { JSONObject(it.toString()).apply { remove("user_id") } }
            data(JSONObject().put("accept_notice", user.optBoolean("accept_notice", true)).put("shop", JSONArray(shops)))
        }
        api.route("PUT", "/api/v2/users/self/settings/notice") { call ->
            call.user().put("accept_notice", flag(call, "accept_notice"))
            null
        }
        api.route("PUT", "/api/v2/users/self/settings/notice/{x}") { call ->
            val user = call.user()
            val setting = shopSettings(state, user).firstOrNull { it.getString("shop_id") == call.params[0] }
                ?: throw ApiError(404, "not_found", "shop ${call.params[0]}").detail("お店が見つかりません")
            setting.put("accept_shop_notice", flag(call, "accept_notice"))
            null
        }
        // The PIN asked before the payment code is shown: SessionApi's direct_bank answer reads it back.
        api.route("PUT", "/api/v2/users/self/settings/direct_bank/pin") { call ->
            val user = call.user()
            state.checkPin(user, call.form("pin"))
            user.put("pin_before_code", flag(call, "auth_for_publish_cpm_code"))
            null
        }
        // A code for moving to a new phone: SessionApi's login takes it (once) with the login ID and password.
        api.route("POST", "/api/v2/users/self/change_device_code") { call ->
            val user = call.user()
            val code = state.sendCode("change_device:" + user.getString("user_id"), CHANGE_DEVICE_DIGITS)
            val expiredAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.JAPAN)
                .format(Date(System.currentTimeMillis() + CHANGE_DEVICE_HOURS * 3600 * 1000))
            user.put("change_device_code", code)
            data(JSONObject().put("change_device_code", code).put("expired_at", expiredAt))
        }
    }

    private fun shopSettings(state: State, user: JSONObject): List<JSONObject> =
        state.list("shop_notice_settings").filter { it.getString("user_id") == user.getString("user_id") }

    private fun flag(call: PaymentApiServer.Call, key: String): Boolean = when (call.form(key)) {
        "true" -> true
        "false" -> false
        else -> throw invalid(key, "$key は true か false です")
    }

    private fun invalid(parameter: String, message: String) =
        ApiError(400, "invalid_parameter", parameter).parameter(parameter).detail(message)
}
