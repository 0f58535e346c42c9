/*
 * Describes logging the current user out as a DELETE on the self authentication path, keeping the
 * ApiRequest defaults for authorization, body and cancellation, and naming VoidResponse as the
 * type the reply is read into.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.authentication

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

//ログアウト
//Request
class LogoutRequest: ApiRequest<VoidResponse> {
    override val method: BankPay.Method
        get() = BankPay.Method.delete
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/users/self/authentication"
    //Request
    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun cancel() {
        return super.cancel()
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java
}
