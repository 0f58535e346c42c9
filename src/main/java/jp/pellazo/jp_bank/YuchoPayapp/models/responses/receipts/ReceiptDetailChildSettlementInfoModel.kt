/*
 * Holds settlement info for a receipt detail: settlement_type may be null while direct_bank is
 * required, unlike the list variant, whose settlement_type is non-null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildSettlementInfoModel (
    val settlement_type: String?,
    val direct_bank: ReceiptDetailChildDirectBankModel
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
