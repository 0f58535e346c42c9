/*
 * Builds the POST that requests a change of the current user's email address, sending only the new
 * address as one URL-encoded form field to the email path. It uses the same changed_email key as
 * ConfirmCodeForUpdateEmailAddressRequest, and its reply is typed as VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.email

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class UpdateEmailAddressRequest(
    val changedEmail: String
): ApiRequest<VoidResponse>{

    enum class CodingKeys(val stringValue: String){
        ChangedEmail("changed_email")
    }
    //Providing Values to Method
    override val method: BankPay.Method
        get() = BankPay.Method.post
    override val authorization: BankPay.Authorization
        get() = super.authorization

    //Providing Values to Path
    override val path: String
        get()= "/api/v2/users/self/email"

    //Request
    override fun httpBody(): String? {
        return "${CodingKeys.ChangedEmail.stringValue}=${URLEncoder.encode(changedEmail, "UTF-8")}"
    }
    override fun cancel() {
        return super.cancel()
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java
}
