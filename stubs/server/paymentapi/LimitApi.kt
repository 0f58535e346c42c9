package paymentapi

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Usage limits (the user's "limits" {daily, monthly}), changed after a code sent to the user's
 * phone or after the outside FIDO app has authenticated a reception number; the automatic
 * overdraft from the bank account; the payment account (direct_banks/precedence) and the device
 * profiling session that comes before the bank's registration page. FIDO requests are kept in
 * state.data "fido_auth" (user_id, reception_number, rawdata, authenticated, used).
 */
object LimitApi {
    private const val PHONE_CODE_DIGITS = 5
    private val KANJI_DIGITS = "〇一二三四五六七八九"

    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("GET", "/api/v2/users/self/settings/overuse") { call ->
            val user = call.user()
            val limits = user.getJSONObject("limits")
            data(JSONObject()
                .put("user_id", user.getString("user_id"))
                .put("app_domain", "jpps")
                .put("change_enabled", true)
                .put("daily_limit_amount", limits.getInt("daily"))
                .put("monthly_limit_amount", limits.getInt("monthly")))
        }
        api.route("GET", "/api/v2/users/self/phone_number") { call ->
            val phone = call.user().optString("phone")
            if (phone.length < 8) {
                throw ApiError(400, "not_found", "phone").parameter("phone").detail("電話番号が登録されていません")
            }
            data(JSONObject().put("masked_phone_number", phone.take(3) + "-****-" + phone.takeLast(4)))
        }
        // The code goes to the user's phone by an automated call; it is kept by user until checked.
        api.route("POST", "/api/jpps/phone_auth_code/publish") { call ->
            state.sendCode(phoneKey(call.user()), PHONE_CODE_DIGITS)
            null
        }
        // Without a code the change is refused with "verification_code" (the app then has the user
        // authenticated by phone or FIDO); with the right code the limits are stored.
        api.route("PUT", "/api/jpps/phone_auth_code/setting/overuse") { call ->
            val user = call.user()
            call.form["pin"]?.let { state.checkPin(user, it) }
            val limits = newLimits(user, call)
            val code = call.form["verification_code"]
                ?: throw ApiError(400, "authentication_required", "verification_code").parameter("verification_code").detail("本人確認が必要です")
            try {
                state.checkCode(phoneKey(user), code)
            } catch (e: ApiError) {
                throw e.parameter("verification_code").detail("認証コードが正しくありません")
            }
            user.put("limits", limits)
            null
        }
        api.route("POST", "/api/jpps/fido_auth/initialization") { call ->
            val user = call.user()
            if (!user.optBoolean("fido_biometric")) {
                throw ApiError(400, "fido_not_registered", "fido").detail("生体認証が登録されていません")
            }
            val reception = call.form("reception_number").toLongOrNull()
                ?: throw ApiError(400, "invalid_parameter", "reception_number").parameter("reception_number")
            val rawdata = (1..32).joinToString("") { Random.nextInt(16).toString(16) }
            state.list("fido_auth")
            state.data.getJSONArray("fido_auth").put(JSONObject()
                .put("user_id", user.getString("user_id"))
                .put("reception_number", reception)
                .put("rawdata", rawdata)
                .put("authenticated", false)
                .put("used", false))
            data(JSONObject().put("qr_image", qrImage(rawdata)).put("rawdata", rawdata))
        }
        api.route("PUT", "/api/jpps/fido_auth/setting/overuse") { call ->
            val user = call.user()
            val reception = call.form("reception_number").toLongOrNull()
            val request = state.list("fido_auth").lastOrNull {
                it.getString("user_id") == user.getString("user_id") && it.getLong("reception_number") == reception && !it.getBoolean("used")
            } ?: throw ApiError(400, "invalid_parameter", "reception_number").parameter("reception_number").detail("受付番号が正しくありません")
            if (!request.getBoolean("authenticated")) {
                throw ApiError(400, "fido_not_authenticated", "fido").detail("生体認証が完了していません")
            }
            user.put("limits", newLimits(user, call))
            request.put("used", true)
            null
        }
        // Turning the overdraft on takes the PIN; turning it off does not.
        api.route("PUT", "/api/v2/users/self/settings/account_overdraft/pin") { call ->
            val user = call.user()
            val account = user.optJSONObject("bank_account")
                ?: throw ApiError(400, "failed", "no bank account").parameter("user_bank_account").detail("口座が登録されていません")
            val on = when (call.form("account_overdraft")) {
                "true" -> true
                "false" -> false
                else -> throw ApiError(400, "invalid_parameter", "account_overdraft").parameter("account_overdraft")
            }
            if (on) state.checkPin(user, call.form("pin"))
            account.put("overdraft", on)
            null
        }
        api.route("GET", "/api/v2/users/self/direct_banks/precedence") { call ->
            val account = call.user().optJSONObject("bank_account")
                ?: throw ApiError(400, "failed", "no bank account").parameter("user_bank_account").detail("口座が登録されていません")
            val branch = account.getString("branch").map { KANJI_DIGITS.indexOf(it).takeIf { d -> d >= 0 }?.toString() ?: it.toString() }.joinToString("")
            data(JSONObject()
                .put("order_index", 1)
                .put("bank_code_type", "yucho")
                .put("bank_code", account.optString("bank_code", "9900"))
                .put("branch_code", branch)
                .put("bank_account_type", "ordinary")
                .put("bank_account_number", account.getString("number"))
                .put("precedence", true))
        }
        // The device profiling session the bank's registration page is opened under.
        api.route("PUT", "/api/v2/users/self/threat_metrix/link_info") { call ->
            val user = call.user()
            if (call.form("policy_type") != "account_registration") {
                throw ApiError(400, "invalid_parameter", "policy_type").parameter("policy_type")
            }
            if (call.form("session_id").isEmpty()) {
                throw ApiError(400, "invalid_parameter", "session_id").parameter("session_id")
            }
            user.put("link_session_id", call.form("session_id"))
            null
        }
    }

    /**
     * For the outside FIDO app: it authenticates the user on the device and confirms the request
     * whose rawdata the wallet handed it.
     */
    fun fidoAppAuthenticates(state: State, rawdata: String) {
        val request = state.list("fido_auth").first { it.getString("rawdata") == rawdata }
        request.put("authenticated", true)
    }

    /**
     * For the bank's registration site: the one-time code the wallet opened it with names the user,
     * whose account is linked (and the code used up); a re-registration ends the need to re-authenticate.
     */
    fun bankLinksAccount(state: State, onetimeCode: String, account: JSONObject) {
        val key = state.sentCodes.entries.first { it.key.startsWith("onetime:") && it.value == onetimeCode }.key
        state.checkCode(key, onetimeCode)
        state.list("users").first { it.getString("user_id") == key.removePrefix("onetime:") }.put("bank_account", account).remove("reauth_required")
    }

    private fun phoneKey(user: JSONObject) = "phone_overuse:" + user.getString("user_id")

    /** The limits after the change: amounts left out stay; both above 0 and daily ≤ monthly. */
    private fun newLimits(user: JSONObject, call: PaymentApiServer.Call): JSONObject {
        val limits = user.getJSONObject("limits")
        fun amount(key: String, present: Int) = call.form[key]?.let {
            it.toIntOrNull()?.takeIf { n -> n > 0 }
                ?: throw ApiError(400, "invalid_parameter", key).parameter(key).detail("利用上限額が正しくありません")
        } ?: present
        val daily = amount("daily_limit_amount", limits.getInt("daily"))
        val monthly = amount("monthly_limit_amount", limits.getInt("monthly"))
        if (daily > monthly) {
            throw ApiError(400, "invalid_parameter", "daily_limit_amount").parameter("daily_limit_amount")
                .detail("1日の利用上限額は1ヶ月の利用上限額以下にしてください")
        }
        return JSONObject().put("daily", daily).put("monthly", monthly)
    }

    /** The request's QR code as a PNG, Base64url-encoded as the app decodes it. */
    private fun qrImage(content: String): String {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 120, 120)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xFFFFFF)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return Base64.getUrlEncoder().encodeToString(png)
    }
}
