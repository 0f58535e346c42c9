package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * Home: the payment code the user shows at the till (issued by POST users/code/pay, kept in
 * state.data "payment_codes" with its user and expiry until a merchant-side payment consumes it),
 * points balance and the points to use with the code, the bank balance, the bank link's
 * re-authentication state and its one-time code, system announcements and point campaigns
 * (both seeded in HomeApi.json, answered while in force).
 */
object HomeApi {
    /** How long an issued payment code can be used, as the app's countdown shows. */
    const val CODE_SECONDS = 300L

    private val timestamp get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.JAPAN)

    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("GET", "/api/v2/users/self/points/balance") { call ->
            data(JSONObject().put("point_balance_total", call.user().optInt("points")))
        }
        api.route("PUT", "/api/v2/users/self/use_points") { call ->
            val user = call.user()
            val points = call.form("use_point").toIntOrNull()
            if (points == null || points < 0) {
                throw ApiError(400, "invalid_parameter", "use_point").parameter("use_point").detail("利用ポイントが正しくありません")
            }
            if (points > user.optInt("points")) {
                throw ApiError(400, "insufficient_points", "use_point").parameter("use_point").detail("ポイント残高が足りません")
            }
            user.put("use_point", points)
            data(JSONObject().put("expired_at", timestamp.format(Date(System.currentTimeMillis() + CODE_SECONDS * 1000))))
        }
        api.route("POST", "/api/v2/users/code/pay") { call ->
            val user = call.user()
            val pin = call.form["pin"]
            if (pin == null) {
                if (user.optBoolean("pin_before_code", true)) {
                    throw ApiError(400, "invalid_parameter", "pin").parameter("pin").detail("暗証番号を入力してください")
                }
            } else {
                state.checkPin(user, pin)
            }
            val now = System.currentTimeMillis()
            // A new code replaces the user's codes not used yet.
            state.list("payment_codes").filter { it.getString("user_id") == user.getString("user_id") && !it.optBoolean("used") }
                .forEach { it.put("expires_at", now) }
            val barCode = "29" + (1..16).joinToString("") { Random.nextInt(10).toString() }
            val code = JSONObject()
                .put("bar_code", barCode)
                .put("qr_code", barCode)
                .put("settlement_id", state.newId())
                .put("expired_at", timestamp.format(Date(now + CODE_SECONDS * 1000)))
            state.data.getJSONArray("payment_codes").put(JSONObject(code.toString())
                .put("user_id", user.getString("user_id"))
                .put("expires_at", now + CODE_SECONDS * 1000)
                .put("session_id", call.form("session_id"))
                .put("used", false))
            data(code)
        }
        api.route("GET", "/api/v2/system/announces") { call ->
            call.user()
            val now = Date()
            data(JSONArray(state.list("system_announces").filter {
                !timestamp.parse(it.getString("start_at"))!!.after(now) && timestamp.parse(it.getString("end_at"))!!.after(now)
            }))
        }
        api.route("GET", "/api/v2/users/self/account/precedence") { call ->
            val user = call.user()
            val account = user.optJSONObject("bank_account")
                ?: return@route data(JSONObject().put("has_bank_account", false))
            data(JSONObject()
                .put("has_bank_account", true)
                .put("bank_balance", account.getInt("balance"))
                // The bank side allows the overdraft; the wallet side is the user's setting (LimitApi).
                .put("enabled_overdraft_from_bank", account.optBoolean("overdraft_available", true))
                .put("enabled_overdraft_from_ginkopay", account.optBoolean("overdraft"))
                .put("enabled_fido_biometric", user.optBoolean("fido_biometric")))
        }
        api.route("GET", "/api/v2/users/self/bank_api/reauth") { call ->
            data(JSONObject().put("reauth_required", call.user().optBoolean("reauth_required")))
        }
        api.route("GET", "/api/v2/system/onetime_code") { call ->
            val user = call.user()
            val type = call.query("code_type")
            if (type != "direct_bank") {
                throw ApiError(400, "invalid_parameter", "code_type").parameter("code_type")
            }
            val code = state.sendCode("onetime:" + user.getString("user_id"), 8)
            data(JSONObject().put("onetime_code", code).put("code_type", type)
                .put("expired_at", timestamp.format(Date(System.currentTimeMillis() + CODE_SECONDS * 1000))))
        }
        api.route("GET", "/api/v2/users/self/points/campaign") { call ->
            call.user()
            val campaigns = state.data.getJSONObject("point_campaign")
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(Date())
            val list = campaigns.getJSONArray("campaign_info")
            val inForce = (0 until list.length()).map { list.getJSONObject(it) }
                .filter { it.getString("start_date") <= today && today <= it.getString("end_date") }
            data(JSONObject()
                .put("normal_point_return_rate", campaigns.getDouble("normal_point_return_rate"))
                .put("campaign_info", JSONArray(inForce)))
        }
    }

    /**
     * For the merchant side: takes a payment code read at the till (bar code or QR content), which
     * must be issued, unused and unexpired, marks it used and answers it (with user_id and
     * use_point, the points the user has chosen to spend at the time it is paid).
     */
    fun consumePaymentCode(state: State, code: String): JSONObject {
        val issued = state.list("payment_codes").firstOrNull { it.getString("bar_code") == code || it.getString("qr_code") == code }
            ?: throw ApiError(400, "invalid_code", "the payment code is unknown")
        if (issued.optBoolean("used")) throw ApiError(400, "used_code", "the payment code was used")
        if (issued.getLong("expires_at") <= System.currentTimeMillis()) throw ApiError(400, "expired_code", "the payment code has expired")
        val user = state.list("users").first { it.getString("user_id") == issued.getString("user_id") }
        return issued.put("used", true).put("use_point", user.optInt("use_point"))
    }
}
