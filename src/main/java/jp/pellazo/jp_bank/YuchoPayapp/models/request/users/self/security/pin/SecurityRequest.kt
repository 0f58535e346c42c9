/*
 * Sends a PUT that changes the user's PIN or password, confirmed by the current PIN. The three
 * values become a form-style body in httpBody, using the wire names held in CodingKeys.
 * authorization is not overridden, so the ApiRequest default applies.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.security.pin

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class SecurityRequest(
    val currentPin: String,
    val changedPin: String?,
    val changedPassword: String?
) : ApiRequest<VoidResponse> {

    // APIのパス
    override val path: String
        get() = "/api/v2/users/self/security/pin"

    // リクエストメソッド
    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        currentPin("current_pin"),
        changedPin("changed_pin"),
        changedPassword("changed_password");
    }

    /**
     * All three keys are always written, in the order current_pin, changed_pin, changed_password.
     * A null changedPin or changedPassword becomes an empty value, so currentPin 1234 and
     * changedPin 5678 with no password give current_pin=1234&changed_pin=5678&changed_password=.
     * Each value is URL-encoded as UTF-8.
     */
    override fun httpBody(): String? {
        return CodingKeys.currentPin.stringValue + "=" + URLEncoder.encode(currentPin, "UTF-8") + "&" +
                CodingKeys.changedPin.stringValue + "=" + URLEncoder.encode(changedPin ?: "", "UTF-8") + "&" +
                CodingKeys.changedPassword.stringValue + "=" + URLEncoder.encode(changedPassword ?: "", "UTF-8")
    }
}
