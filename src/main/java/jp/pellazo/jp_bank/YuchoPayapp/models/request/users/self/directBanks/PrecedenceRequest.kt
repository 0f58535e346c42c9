/*
 * Describes a GET for the current user's direct bank precedence. It has no path parameters, and it
 * keeps the ApiRequest defaults for query, body, authorization and cancellation.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.directBanks

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.directBanks.PrecedenceResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

//優先順位
//Request
class PrecedenceRequest: ApiRequest<PrecedenceResponse> {
    override val method: BankPay.Method
        get() = BankPay.Method.get
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/users/self/direct_banks/precedence"

    //Request
    override fun httpBody(): String? {
        return super.httpBody()
    }
    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }
    override fun cancel() {
        return super.cancel()
    }

    /**
     * The class returned here tells the caller which response type to build from the reply, here
     * PrecedenceResponse.
     */
    override fun responseType(): Class<PrecedenceResponse> = PrecedenceResponse::class.java
}
