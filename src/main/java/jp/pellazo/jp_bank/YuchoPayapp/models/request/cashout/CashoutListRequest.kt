/*
 * Describes a GET request for one page of cashout history, with per fixed at 30, filtered by the
 * operated-at range in a CashoutListConditions.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.cashout

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout.CashoutListResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.f

/*
*
* 出金履歴
*
* @property conditions CashoutListConditions
* @property page Int
*/
class CashoutListRequest(val conditions: CashoutListConditions, val page: Int) : f<CashoutListResponse> {

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override val authorization: BankPay.Authorization
        get() = super.authorization

    /**
     * The query is built into the path itself, which is why queryItems keeps the default; each key
     * and value goes through b before it is joined. With page 2 the string begins
     * api/v2/cashout/orders?per=30&page=2 and then adds the two condition pairs.
     */
    override val path: String
        get() {
            var path = "api/v2/cashout/orders?"
            path += "per=30"
            path += "&page=" + page
            path += "&" + jp.pellazo.jp_bank.YuchoPayapp.a.j.b("conditions[operated_at_begin]") + "=" + jp.pellazo.jp_bank.YuchoPayapp.a.j.b(conditions.paidAtBegin)
            path += "&" + jp.pellazo.jp_bank.YuchoPayapp.a.j.b("conditions[operated_at_end]") + "=" + jp.pellazo.jp_bank.YuchoPayapp.a.j.b(conditions.paidAtEnd)
            return path
        }

    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun queryItems(): Map<String, String>? {
       return super.queryItems()
    }

    override fun responseType(): Class<CashoutListResponse> {
        return CashoutListResponse::class.java
    }
}
