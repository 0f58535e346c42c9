/*
 * Holds a minimal shop reference for a receipt list entry: shop_id, name and app_domain, all
 * required, without the detail model's photo, category, phone or flags.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptListShopModel(
    val shop_id: String,
    val name: String,
    val app_domain: String
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
