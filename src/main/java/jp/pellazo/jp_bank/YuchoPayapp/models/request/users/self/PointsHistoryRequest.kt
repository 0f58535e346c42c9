/*
 * Requests one page of the user's points history with a GET and passes the paging values as query
 * items rather than in a body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsHistoryResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PointsHistoryRequest(val page: Int,
                           val per: Int) : ApiRequest<PointsHistoryResponse> {

    override val path = "/api/v2/users/self/points"
    override val method = BankPay.Method.get
    /**
     * Page 2 with per 20 yields the query items page=2 and per=20. Both numbers are converted with
     * toString, and no range check is done here.
     */
    override fun queryItems(): Map<String, String> = mapOf("page" to page.toString(), "per" to per.toString())
    override fun responseType() = PointsHistoryResponse::class.java
}
