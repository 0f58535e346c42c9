/*
 * Sends access_type and login_id, with no authorization, to the reset forgot path and expects a
 * VoidResponse; its keys and encoding match the other reset requests, which add further fields.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.reset

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class ForgotRequest(
    val accessType: String,
    val loginId: String
) : ApiRequest<VoidResponse> {
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.none

    override val path: String
        get() = "/api/v2/reset/forgot"

    override fun httpBody(): String {
        // Each value is UTF-8 URL-encoded, so an empty loginId still sends login_id= with no
        // value.
        return "${CodingKeys.accessType.stringValue}=${URLEncoder.encode(accessType, "UTF-8")}&${CodingKeys.loginId.stringValue}=${URLEncoder.encode(loginId, "UTF-8")}"
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    enum class CodingKeys(val stringValue: String) {
        accessType("access_type"),
        loginId("login_id")
    }
}
