/*
 * Pairs a category string with its category_type; both are non-null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopCategoryModel(
        val category: String,
        val category_type: String
) : ResponseHandler
