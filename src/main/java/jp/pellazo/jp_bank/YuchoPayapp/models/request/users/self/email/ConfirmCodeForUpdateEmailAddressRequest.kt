/*
 * Builds the POST that confirms an email address change by sending the new address and its
 * confirmation code to the email confirm path as a URL-encoded form body. The reply carries no
 * payload and is typed as VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.email

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class ConfirmCodeForUpdateEmailAddressRequest(
    val changedEmail: String,
    val confirmCode: String
): ApiRequest<VoidResponse> {

    enum class CodingKeys(val stringValue: String){
        ChangedEmail("changed_email"),
        ConfirmCode("confirm_code")
    }

    override val method: BankPay.Method
        get() = BankPay.Method.post
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/users/self/email/confirm"

    override fun httpBody(): String? {
        return "${CodingKeys.ChangedEmail.stringValue}=${URLEncoder.encode(changedEmail, "UTF-8")}&${CodingKeys.ConfirmCode.stringValue}=${URLEncoder.encode(confirmCode, "UTF-8")}"
    }
    override fun cancel() {
        return super.cancel()
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java
}
