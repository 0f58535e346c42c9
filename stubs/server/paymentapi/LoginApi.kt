package paymentapi

import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What a user who can't log in needs: a new PIN by SMS, the login ID by SMS, a new password by
 * mail, and a change-device code sent by post to a new phone. SMS codes are kept by
 * state.sendCode under the phone number, mail codes under the mail address, the posted
 * change-device code under "change_device:" + user id; the SMS requests in progress are kept in
 * state.data's "phone_auths" (auth_no, phone, user_id, and the code once checked).
 */
object LoginApi {
    private const val SMS_DIGITS = 4
    private const val MAIL_DIGITS = 8
    private const val CHANGE_DEVICE_DIGITS = 10

    fun register(api: PaymentApiServer) {
        val state = api.state
        // Forgot PIN: a code by SMS to the logged-in user's own phone, checked, then the new PIN.
        api.route("POST", "/api/v2/phone_auth_code/publish") { call ->
            val user = call.user()
            if (call.form("phone") != user.optString("phone")) {
                throw ApiError(400, "invalid_parameter", "phone").parameter("phone").detail("ご登録の電話番号と一致しません")
            }
            data(JSONObject().put("auth_no", publish(state, user)))
        }
        api.route("POST", "/api/v2/phone_auth_code/check") { call ->
            val user = call.user()
            val auth = phoneAuth(state, call.form("auth_no"))
            if (auth.getString("user_id") != user.getString("user_id")) throw wrongCode()
            check(state, auth, call.form("auth_code"))
            auth.put("checked_code", call.form("auth_code"))
            null
        }
        api.route("POST", "/api/v2/users/self/reset/pin/phone_auth_code") { call ->
            val user = call.user()
            val auth = phoneAuth(state, call.form("auth_no"))
            if (auth.getString("user_id") != user.getString("user_id") || auth.optString("checked_code") != call.form("auth_code")) {
                throw wrongCode()
            }
            val pin = call.form("changed_pin")
            if (!pin.matches(Regex("[0-9]{6}"))) {
                throw ApiError(400, "invalid_parameter", "changed_pin").parameter("changed_pin").detail("暗証番号は数字6桁で入力してください")
            }
            user.put("pin", pin).put("pin_failures", 0)
            state.data.getJSONArray("phone_auths").remove(state.list("phone_auths").indexOf(auth))
            null
        }
        // Forgot login ID: phone, name in kana and birthday name a user; the code sent to that
        // phone answers the login ID.
        api.route("POST", "/api/v2/phone_auth_code/publish/by_user_info") { call ->
            state.clientSession(call.bearer)
            val user = state.list("users").firstOrNull {
                it.optString("user_status") != "leaved" && it.optString("phone") == call.form("phone") &&
                    it.optString("last_name_kana") == call.form("last_name_kana") &&
                    it.optString("first_name_kana") == call.form("first_name_kana") &&
                    sameDay(it.optString("birthday"), call.form("birthday"))
            } ?: throw ApiError(400, "incorrect_parameter", "user").detail("入力された情報に一致するお客さまが見つかりません")
            val authNo = publish(state, user)
            val tranCode = state.newId()
            state.list("phone_auths").last().put("phone_auth_tran_code", tranCode)
            data(JSONObject().put("auth_no", authNo).put("phone_auth_tran_code", tranCode))
        }
        api.route("POST", "/api/v2/users/self/loginid/inquiry/phone_auth_code") { call ->
            state.clientSession(call.bearer)
            val auth = phoneAuth(state, call.form("auth_no"))
            if (auth.optString("phone_auth_tran_code") != call.form("phone_auth_tran_code")) throw wrongCode()
            check(state, auth, call.form("auth_code"))
            state.data.getJSONArray("phone_auths").remove(state.list("phone_auths").indexOf(auth))
            val user = state.list("users").first { it.getString("user_id") == auth.getString("user_id") }
            data(JSONObject().put("login_id", user.getString("login_id")))
        }
        // Forgot password: a code by mail to the login ID's mail address, checked, then the new password.
        api.route("POST", "/api/v2/reset/forgot") { call ->
            state.sendCode(resetUser(state, call).getString("email"), MAIL_DIGITS)
            null
        }
        api.route("POST", "/api/v2/reset/check") { call ->
            val email = resetUser(state, call).getString("email")
            val code = call.form("confirm_code")
            mailCode { state.checkCode(email, code) }
            state.sentCodes[email] = code // Checked, not used up: the confirmation sends it again.
            null
        }
        api.route("POST", "/api/v2/reset/confirm") { call ->
            val user = resetUser(state, call)
            val password = call.form("password")
            if (password.length < 8 || password.none { it.isDigit() } || password.none { it.isLetter() }) {
                throw ApiError(400, "invalid_parameter", "password").parameter("password").detail("パスワードは英字と数字を含む8文字以上で入力してください")
            }
            mailCode { state.checkCode(user.getString("email"), call.form("confirm_code")) }
            user.put("password", password)
            null
        }
        // Change device: the login ID and password apply for a code that is posted to the user.
        api.route("POST", "/api/v2/users/self/change_device_code/apply") { call ->
            state.clientSession(call.bearer)
            val user = state.userByLoginId(call.form("login_id"))
            if (user == null || user.optString("user_status") == "leaved" || user.getString("password") != call.form("password")) {
                throw ApiError(400, "incorrect_password", "the login ID or password is wrong")
                    .detail("ログインIDまたはパスワードが正しくありません。")
            }
            user.put("change_device_code", state.sendCode("change_device:" + user.getString("user_id"), CHANGE_DEVICE_DIGITS))
            val receipt = JSONObject()
                .put("receipt_number", "M" + state.newId())
                .put("receipted_at", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.JAPAN).format(Date()))
            state.list("change_device_applications")
            state.data.getJSONArray("change_device_applications").put(JSONObject(receipt.toString()).put("user_id", user.getString("user_id")))
            data(receipt)
        }
    }

    /** Sends an SMS code to the user's phone and records the request; answers its auth_no. */
    private fun publish(state: State, user: JSONObject): String {
        val phone = user.getString("phone")
        state.sendCode(phone, SMS_DIGITS)
        val authNo = state.newId()
        state.list("phone_auths")
        state.data.getJSONArray("phone_auths").put(JSONObject().put("auth_no", authNo).put("phone", phone).put("user_id", user.getString("user_id")))
        return authNo
    }

    private fun phoneAuth(state: State, authNo: String): JSONObject =
        state.list("phone_auths").firstOrNull { it.getString("auth_no") == authNo } ?: throw wrongCode()

    private fun check(state: State, auth: JSONObject, code: String) {
        try {
            state.checkCode(auth.getString("phone"), code)
        } catch (e: ApiError) {
            throw wrongCode()
        }
    }

    private fun wrongCode() = ApiError(400, "incorrect_auth_code", "the code does not match").detail("確認コードが正しくありません。")

    private fun mailCode(check: () -> Unit) {
        try {
            check()
        } catch (e: ApiError) {
            throw ApiError(400, "incorrect_auth_code", "confirm_code").parameter("confirm_code").detail("確認コードが正しくありません。")
        }
    }

    private fun resetUser(state: State, call: PaymentApiServer.Call): JSONObject =
        state.userByLoginId(call.form("login_id"))?.takeIf { it.optString("user_status") != "leaved" }
            ?: throw ApiError(400, "incorrect_parameter", "login_id").parameter("login_id").detail("ご登録のないログインIDです")

    /** Birthdays as the app sends them ("1990-4-1") and as they are kept ("1990-04-01"). */
    private fun sameDay(kept: String, sent: String): Boolean =
        kept.split("-").map { it.toIntOrNull() } == sent.split("-").map { it.toIntOrNull() }
}
