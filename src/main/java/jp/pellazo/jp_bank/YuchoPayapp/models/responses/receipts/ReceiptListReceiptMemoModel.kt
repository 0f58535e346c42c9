/*
 * Holds memo flags for a receipt list entry; here user_private and shop_share are Booleans,
 * whereas the detail memo model holds them as strings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptListReceiptMemoModel (
    val user_private: Boolean,
    val shop_share: Boolean,
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
