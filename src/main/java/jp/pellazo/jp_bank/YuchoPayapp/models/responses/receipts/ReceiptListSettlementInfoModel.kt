/*
 * Holds settlement info for a receipt list entry: only a non-null settlement_type, with no direct
 * bank details.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptListSettlementInfoModel(
    val settlement_type: String
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
