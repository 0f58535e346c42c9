/*
 * Wraps a list of ShopCategoryModel entries in one data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopCategoryResponse(
        val data: List<ShopCategoryModel>
) : ResponseHandler
