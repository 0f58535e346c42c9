/*
 * Builds a paged GET for the points the user has used, mirroring PointGrantRequest except for the
 * path. The page number and a PointUseConditions date range go into the query string, and the
 * request is sent with the user token.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointUseResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PointUseRequest (
    val page: Int,
    val conditions: PointUseConditions
) : ApiRequest<PointUseResponse> {

    override val path: String
        get() {
            // The page size is fixed at 30, so callers step through results only by page. Key
            // names with brackets and the date values go through urlEncodeKeepSymbols. For page 1
            // the query starts per=30&page=1 and then adds the begin and end pairs.
            return "/api/v2/users/self/points/use?" +
                    "per=30" +
                    "&page=${page}" +
                    "&" + "conditions[target_date_begin]".urlEncodeKeepSymbols() + "=" + conditions.target_date_begin.urlEncodeKeepSymbols()  +
                    "&" + "conditions[target_date_end]".urlEncodeKeepSymbols() + "=" + conditions.target_date_end.urlEncodeKeepSymbols()
        }

    // リクエストメソッド
    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType(): Class<PointUseResponse> = PointUseResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        page("page"),
        per("per"),
        conditions("conditions");
    }

    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.usrToken

}
