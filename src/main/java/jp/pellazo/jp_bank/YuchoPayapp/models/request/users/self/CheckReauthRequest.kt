/*
 * Describes a GET to the bank API reauth endpoint under the user token, with the reply parsed as
 * CheckReauthResponse. It takes no parameters, so every instance sends the same request.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.CheckReauthResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class CheckReauthRequest : ApiRequest<CheckReauthResponse> {

    override val path = "/api/v2/users/self/bank_api/reauth"
    override val method = BankPay.Method.get
    override val authorization = BankPay.Authorization.usrToken
    override fun responseType() = CheckReauthResponse::class.java
}
