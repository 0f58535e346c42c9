/*
 * Builds a paged GET for the points granted to the user. The page number and a
 * PointGrantConditions date range go into the query string rather than a body, and the request is
 * sent with the user token.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointGrantResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PointGrantRequest (
    val page: Int,
    val conditions: PointGrantConditions
) : ApiRequest<PointGrantResponse> {

    override val path: String
        get() {
            // Page size is fixed at 30, so only page and the two dates vary between calls. The
            // bracketed key names and both date values pass through urlEncodeKeepSymbols. For page
            // 2 the query begins per=30&page=2, followed by the begin and end pairs.
            return "/api/v2/users/self/points/grant?" +
                    "per=30" +
                    "&page=${page}" +
                    "&" + "conditions[target_date_begin]".urlEncodeKeepSymbols() + "=" + conditions.target_date_begin.urlEncodeKeepSymbols()  +
                    "&" + "conditions[target_date_end]".urlEncodeKeepSymbols() + "=" + conditions.target_date_end.urlEncodeKeepSymbols()
        }

    // リクエストメソッド
    override val method: BankPay.Method
        get() = BankPay.Method.get


    override fun responseType(): Class<PointGrantResponse> = PointGrantResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        page("page"),
        per("per"),
        conditions("conditions");
    }

    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.usrToken

}
