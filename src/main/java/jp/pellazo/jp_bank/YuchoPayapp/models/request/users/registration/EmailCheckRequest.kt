/*
 * Checks a registration email confirmation code by sending the login id, confirm code and device
 * id as a form-encoded body under cltToken authorization, and expects no data back.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class EmailCheckRequest(
    val loginId: String,
    val confirmCode: String,
    val deviceId: String
): ApiRequest<VoidResponse> {
    /**
     * Each constant maps a property to its wire name, and httpBody reads the constants in a fixed
     * order.
     */
    enum class CodingKeys(val stringValue: String) {
        loginId("login_id"),
        confirmCode("confirm_code"),
        deviceId("device_id");
    }
    override val path: String
        get() = "/api/v2/users/registration/email/check"
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.cltToken
    /**
     * Pairs are joined with & in the order login_id, confirm_code, device_id, with each value
     * URL-encoded as UTF-8, so a loginId of "a@b" becomes login_id=a%40b.
     */
    override fun httpBody(): String? {
        return "${CodingKeys.loginId.stringValue}=${URLEncoder.encode(loginId, "UTF-8")}&${CodingKeys.confirmCode.stringValue}=${URLEncoder.encode(confirmCode, "UTF-8")}&${CodingKeys.deviceId.stringValue}=${URLEncoder.encode(deviceId, "UTF-8")}"
    }
    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }
}
