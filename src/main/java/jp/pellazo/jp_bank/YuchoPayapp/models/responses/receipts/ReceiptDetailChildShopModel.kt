/*
 * Holds the shop shown on a receipt detail, adding photo, category, phone and two Boolean flags to
 * the list shop fields shop_id, name and app_domain.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildShopModel (
    val shop_id: String,
    val name: String,
    val app_domain: String,
    val photo: String?,
    val category: String?,
    val restaurant: Boolean,
    val myFavorite: Boolean,
    val phone: String
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
