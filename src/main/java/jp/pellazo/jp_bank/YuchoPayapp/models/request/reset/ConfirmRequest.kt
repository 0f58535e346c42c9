/*
 * Posts access_type, login_id, confirm_code and password as a form-encoded body to the reset
 * confirm path, with no authorization, and expects a VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.reset

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class ConfirmRequest(
    val accessType: String,
    val loginId: String,
    val confirmCode: String,
    val password: String
) : ApiRequest<VoidResponse> {
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.none

    override val path: String
        get() = "/api/v2/reset/confirm"

    override fun httpBody(): String {
        // The body is encoded the same way as CheckRequest's, with password as a fourth field; the
        // + only splits the string, and the & ending the first part must stay or confirm_code
        // would run into login_id's value.
        return "${CodingKeys.accessType.stringValue}=${URLEncoder.encode(accessType, "UTF-8")}&${CodingKeys.loginId.stringValue}=${URLEncoder.encode(loginId, "UTF-8")}&" +
                "${CodingKeys.confirmCode.stringValue}=${URLEncoder.encode(confirmCode, "UTF-8")}&${CodingKeys.password.stringValue}=${URLEncoder.encode(password, "UTF-8")}"
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    /**
     * The password key sits last here, matching its position in httpBody.
     */
    enum class CodingKeys(val stringValue: String) {
        accessType("access_type"),
        loginId("login_id"),
        confirmCode("confirm_code"),
        password("password")
    }
}
