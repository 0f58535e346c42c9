/*
 * Holds wallet data for a receipt list entry, with the same three non-null string fields as
 * ReceiptDetailChildWalletModel but declared as its own type.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptListWalletModel(
    val domain: String,
    val payment_type_word: String,
    val payment_type_color_code: String
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
