/*
 * Holds one line item of a receipt detail, as held in ReceiptDetailModel.receipt_items.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildReceiptItemModel (
    val item_name: String?,
    val unit_price: Int,
    val qty: Int
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
