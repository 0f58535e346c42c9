/*
 * Sends access_type, login_id and confirm_code as a form-encoded body to the reset check path with
 * no authorization and expects a VoidResponse; method is not overridden, so the ApiRequest default
 * applies.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.reset

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class CheckRequest(
    val accessType: String,
    val loginId: String,
    val confirmCode: String
) : ApiRequest<VoidResponse> {
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.none

    override val path: String
        get() = "/api/v2/reset/check"

    override fun httpBody(): String {
        // Fields follow CodingKeys order; keys are written unencoded, and each value is UTF-8
        // URL-encoded, so a login id "a b@c" becomes a+b%40c.
        return "${CodingKeys.accessType.stringValue}=${URLEncoder.encode(accessType, "UTF-8")}&${CodingKeys.loginId.stringValue}=${URLEncoder.encode(loginId, "UTF-8")}&${CodingKeys.confirmCode.stringValue}=${URLEncoder.encode(confirmCode, "UTF-8")}"
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    /**
     * These are the wire names for the body keys, so changing an entry's string changes the field
     * name sent.
     */
    enum class CodingKeys(val stringValue: String) {
        accessType("access_type"),
        loginId("login_id"),
        confirmCode("confirm_code")
    }
}
