/*
 * Describes one receipt line: item name, unit price, quantity and link key, all nullable.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * unit_price is a String while qty is an Int, so a line total needs a conversion first.
 */
data class ReceiptItems(
    val item_name: String?,
    val unit_price: String?,
    val qty: Int?,
    val link_key: String?
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
