/*
 * Describes a GET request for one receipt: receiptId is placed in the path, and responseType tells
 * the caller to read the reply as ReceiptDetailResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptDetailResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ReceiptDetailRequest(
    val receiptId:String
) : ApiRequest<ReceiptDetailResponse> {
    override val method: BankPay.Method
        get() = BankPay.Method.get

    override val path: String
        get() = "/api/v2/receipts/${receiptId}"

    override fun responseType(): Class<ReceiptDetailResponse> {
        return ReceiptDetailResponse::class.java
    }
}
