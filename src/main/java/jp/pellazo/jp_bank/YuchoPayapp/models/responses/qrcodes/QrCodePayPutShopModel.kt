/*
 * Holds four non-nullable shop strings (id, name, category, category type) and implements
 * ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class QrCodePayPutShopModel(
        val shop_id: String,
        val shop_name: String,
        val category: String,
        val category_type: String
): ResponseHandler
