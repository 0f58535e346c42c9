/*
 * Holds wallet data for a receipt detail: a domain plus payment_type_word and
 * payment_type_color_code, all required strings, matching ReceiptListWalletModel field for field.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildWalletModel (
    val domain: String,
    val payment_type_word: String,
    val payment_type_color_code: String
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
