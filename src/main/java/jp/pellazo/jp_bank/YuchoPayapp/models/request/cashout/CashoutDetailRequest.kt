/*
 * Describes a GET request for one cashout order, whose id is appended to the path; body, query and
 * authorization keep the defaults of f.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.cashout

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout.CashoutDetailResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.f

/*
*
* CashoutDetail
*
* @property cashoutOrderId 出金ID
*/
class CashoutDetailRequest(val cashoutOrderId : String) : f<CashoutDetailResponse> {

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override val authorization: BankPay.Authorization
        get() = super.authorization

    /**
     * Computed once at construction, unlike the getters elsewhere; id abc gives
     * /api/v2/cashout/orders/abc, with the id added as is.
     */
    override val path: String = "/api/v2/cashout/orders/" + cashoutOrderId

    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<CashoutDetailResponse> {
        return CashoutDetailResponse::class.java
    }
}
