/*
 * Builds a form-encoded POST that sends a login id and password under the client token to apply
 * for a device-change code, and decodes the reply as ByMailModelChangeCodeIssueResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.ByMailModelChangeCodeIssueResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

class ByMailModelChangeCodeIssueRequest(val loginId: String,
                                        val password: String) : ApiRequest<ByMailModelChangeCodeIssueResponse> {

    /**
     * Maps each property to its wire field name, so the body keys are kept in one place.
     */
    enum class CodingKeys(val stringValue: String) {
        loginId("login_id"),
        password("password"),
    }

    override val path = "/api/v2/users/self/change_device_code/apply"
    override val method = BankPay.Method.post
    override val authorization = BankPay.Authorization.cltToken
    /**
     * Both values go through URLEncoder, so a password such as "a&b c" is sent as "a%26b+c" and
     * cannot split the form body.
     */
    override fun httpBody(): String = "${CodingKeys.loginId.stringValue}=${URLEncoder.encode(this.loginId, "UTF-8")}&${CodingKeys.password.stringValue}=${URLEncoder.encode(this.password, "UTF-8")}"
    override fun responseType() = ByMailModelChangeCodeIssueResponse::class.java
}
