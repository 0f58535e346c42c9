/*
 * Builds a paged GET for receipts filtered by a paid-at range and read back as
 * ReceiptsListResponse; the whole query string is assembled in path from conditions and page.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptsListResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ReceiptsListReqests(
    val conditions: ReceiptsListConditions,
    val page:Int,
) : ApiRequest<ReceiptsListResponse> {
    override val method: BankPay.Method
        get() = BankPay.Method.get
    override val path: String
        get() = "/api/v2/receipts?" + "per=30"+ "&" +"page=${page}" +
                "&${"conditions[paid_at_begin]".urlEncodeKeepSymbols()}=${conditions.paidAtBegin.urlEncodeKeepSymbols()}"+
                "&${"conditions[paid_at_end]".urlEncodeKeepSymbols()}=${conditions.paidAtEnd.urlEncodeKeepSymbols()}"+
                "&${"conditions[with_summary]".urlEncodeKeepSymbols()}=true"

    override fun responseType(): Class<ReceiptsListResponse> {
        return ReceiptsListResponse::class.java
    }


}
