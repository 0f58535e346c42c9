/*
 * Describes a GET for the signed-in user's account balance, sent with the user token. The shared
 * request code reads the path, method, authorization and response class from it, and the reply is
 * decoded as BankBalanceResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.BankBalanceResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class BankBalanceRequest : ApiRequest<BankBalanceResponse> {
    override val path = "/api/v2/users/self/account/precedence"
    override val method = BankPay.Method.get
    override val authorization = BankPay.Authorization.usrToken
    override fun responseType() = BankBalanceResponse::class.java
}
