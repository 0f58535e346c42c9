/*
 * Holds memo data for a receipt detail, with every field a non-null string; the list memo model
 * holds user_private and shop_share as Booleans instead.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildReceiptMemoModel (
    val receipt_memo: String,
    val user_private: String,
    val shop_share: String,
    val shop_shared_at: String,
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
