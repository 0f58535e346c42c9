package paymentapi

import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data

/**
 * Opening an account: the mail address and its code, the personal data (or the counter tablet's
 * registration QR), the post office the user came through; and the My Number payment-service ID.
 * Registrations in progress are kept in state.data's "registrations" (login ID and mail address);
 * the code sent by mail is kept by state.sendCode under the mail address.
 */
object AccountApi {
    private const val CODE_DIGITS = 6

    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("POST", "/api/v2/users/registration/email") { call ->
            state.clientSession(call.bearer)
            val loginId = call.form("login_id")
            val email = call.form("email")
            if (email.isEmpty() || !email.contains("@")) {
                throw ApiError(400, "invalid_parameter", "email").parameter("email").detail("メールアドレスの形式が正しくありません")
            }
            if (state.userByLoginId(loginId) != null) {
                throw ApiError(400, "invalid_parameter", "login_id").parameter("login_id").detail("このログインIDはすでに使われています")
            }
            if (state.list("users").any { it.optString("email") == email && it.optString("user_status") != "leaved" }) {
                throw ApiError(400, "invalid_parameter", "email").parameter("email").detail("このメールアドレスはすでに登録されています")
            }
            val old = state.list("registrations").indexOfFirst { it.getString("login_id") == loginId || it.getString("email") == email }
            val registrations = state.data.getJSONArray("registrations")
            if (old >= 0) registrations.remove(old)
            registrations.put(JSONObject().put("login_id", loginId).put("email", email))
            state.sendCode(email, CODE_DIGITS)
            null
        }
        api.route("POST", "/api/v2/users/registration/email/check") { call ->
            state.clientSession(call.bearer)
            val email = registration(state, call.form("login_id")).getString("email")
            val code = call.form("confirm_code")
            wrongCode { state.checkCode(email, code) }
            state.sentCodes[email] = code // Checked, not used up: the confirmation sends it again.
            null
        }
        api.route("POST", "/api/v2/users/registration/email/confirm/cptp") { call ->
            state.clientSession(call.bearer)
            val registration = registration(state, call.form("login_id"))
            if (registration.getString("email") != call.form("email")) {
                throw ApiError(400, "invalid_parameter", "email").parameter("email").detail("メールアドレスが確認済みのものと異なります")
            }
            for (key in listOf("first_name", "last_name", "first_name_kana", "last_name_kana", "birthday", "phone", "cptp_occupation_type", "cptp_purpose_type")) {
                if (call.form(key).isEmpty()) throw ApiError(400, "missing_parameter", key).parameter(key).detail("入力されていない項目があります")
            }
            checkSecrets(call)
            wrongCode { state.checkCode(registration.getString("email"), call.form("confirm_code")) }
            val user = newUser(state, call)
            for (key in listOf("cptp_occupation_type", "occupation_detail", "cptp_purpose_type", "usage_purpose_detail")) {
                user.put(key, call.form(key))
            }
            finish(state, registration, user)
        }
        api.route("GET", "/api/jpps/office/search") { call ->
            state.clientSession(call.bearer)
            val bank = call.query.containsKey("jp_bank_name")
            val key = if (bank) "jp_bank_name" else "jp_network_name"
            val text = call.query(key)
            val found = state.list("post_offices").filter { it.optString(key).isNotEmpty() && it.optString(key).contains(text) }
            val size = call.query("result").toIntOrNull() ?: 30
            val page = call.query("page").toIntOrNull() ?: 1
            val items = found.drop((page - 1) * size).take(size)
            val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>")
            xml.append("<result_totalnum>").append(found.size).append("</result_totalnum>")
            if (items.isEmpty()) xml.append("<error>item_not_found</error>")
            for (office in items) {
                xml.append("<item>")
                for (tag in listOf("dealer_no", "address", "jp_network_name", "jp_bank_name", "jp_bank_class")) {
                    xml.append("<$tag>").append(escape(office.optString(tag))).append("</$tag>")
                }
                xml.append("</item>")
            }
            data(JSONObject().put("res_xml", xml.append("</result>").toString()))
        }
        api.route("POST", "/api/jpps/office/registration") { call ->
            val user = call.user()
            val dealerNo = call.form("dealer_no")
            office(state, dealerNo)
            user.put("dealer_no", dealerNo)
            null
        }
        api.route("POST", "/api/jpps/user_registration_qr") { call ->
            state.clientSession(call.bearer)
            val qr = state.list("registration_qrs").firstOrNull { it.getString("qr_code") == call.form("qr_code") && !it.optBoolean("used") }
                ?: throw ApiError(400, "invalid_parameter", "qr_code").parameter("qr_code").detail("このQRコードは読み取れません")
            val answer = JSONObject()
            for (key in listOf("registration_qr_id", "first_name", "last_name", "first_name_kana", "last_name_kana", "birthday", "gender", "phone", "dealer_no")) {
                answer.put(key, qr.opt(key))
            }
            data(answer)
        }
        api.route("POST", "/api/jpps/users/registration/email/confirm/qr") { call ->
            state.clientSession(call.bearer)
            val registration = state.list("registrations").firstOrNull { it.getString("email") == call.form("email") }
                ?: throw ApiError(400, "invalid_parameter", "email").parameter("email").detail("メールアドレスの確認がされていません")
            val qr = state.list("registration_qrs").firstOrNull { it.getString("registration_qr_id") == call.form("registration_qr_id") && !it.optBoolean("used") }
                ?: throw ApiError(400, "invalid_parameter", "registration_qr_id").parameter("registration_qr_id").detail("このQRコードは使えません")
            checkSecrets(call)
            wrongCode { state.checkCode(registration.getString("email"), call.form("confirm_code")) }
            office(state, call.form("dealer_no"))
            qr.put("used", true)
            val user = newUser(state, call).put("login_id", registration.getString("login_id"))
                .put("registration_qr_id", qr.getString("registration_qr_id")).put("dealer_no", call.form("dealer_no"))
            finish(state, registration, user)
        }
        api.route("POST", "/api/v2/users/self/mynumber_point/payment_user_id") { call ->
            val user = call.user()
            val ids = state.list("mynumber_points").firstOrNull { it.getString("user_id") == user.getString("user_id") }
                // Not linked yet: a bare 405, which the screen shows as the not-linked state.
                ?: throw ApiError(405, "", "").apply { body.remove("error"); body.remove("error_description") }
            val answer = JSONObject()
            for (key in listOf("payment_user_id", "security_cd_1", "security_cd_2", "security_cd_3", "security_cd_4", "applied_at", "mynumber_point_status")) {
                answer.put(key, ids.getString(key))
            }
            data(answer)
        }
    }

    private fun registration(state: State, loginId: String): JSONObject =
        state.list("registrations").firstOrNull { it.getString("login_id") == loginId }
            ?: throw ApiError(400, "invalid_parameter", "login_id").parameter("login_id").detail("メールアドレスの登録からやり直してください")

    private fun office(state: State, dealerNo: String): JSONObject =
        state.list("post_offices").firstOrNull { it.getString("dealer_no") == dealerNo }
            ?: throw ApiError(400, "invalid_parameter", "dealer_no").parameter("dealer_no").detail("郵便局が見つかりません")

    /** A wrong code comes back with the message the code screen shows. */
    private fun wrongCode(check: () -> Unit) {
        try {
            check()
        } catch (e: ApiError) {
            throw e.parameter("confirm_code").detail("確認コードが正しくありません")
        }
    }

    private fun checkSecrets(call: PaymentApiServer.Call) {
        val password = call.form("password")
        if (password.length !in 8..64 || password.none { it.isLetter() } || password.none { it.isDigit() }) {
            throw ApiError(400, "invalid_parameter", "password").parameter("password").detail("パスワードの形式が正しくありません")
        }
        if (!Regex("[0-9]{6}").matches(call.form("pin"))) {
            throw ApiError(400, "invalid_parameter", "pin").parameter("pin").detail("暗証番号は数字6桁です")
        }
    }

    private fun newUser(state: State, call: PaymentApiServer.Call): JSONObject {
        val user = JSONObject().put("user_id", state.newId()).put("login_id", call.form("login_id"))
        for (key in listOf("password", "pin", "first_name", "last_name", "first_name_kana", "last_name_kana", "gender", "phone", "email", "device_id")) {
            user.put(key, call.form(key))
        }
        val date = call.form("birthday").split("-").mapNotNull { it.toIntOrNull() }
        val birthday = if (date.size == 3) "%04d-%02d-%02d".format(date[0], date[1], date[2]) else call.form("birthday")
        return user.put("birthday", birthday).put("user_status", "active").put("points", 0)
            .put("limits", JSONObject().put("daily", 100000).put("monthly", 300000))
    }

    /** Adds the user, ends the registration and answers the new user's token. */
    private fun finish(state: State, registration: JSONObject, user: JSONObject): JSONObject {
        state.users.put(user)
        val registrations = state.data.getJSONArray("registrations")
        for (i in 0 until registrations.length()) {
            if (registrations.get(i) === registration) {
                registrations.remove(i)
                break
            }
        }
        val session = state.issue(user)
        return JSONObject().put("access_token", session.token).put("token_type", "Bearer").put("scope", "regular_consumer")
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
