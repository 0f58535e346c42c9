/*
 * Wraps exactly one ShopDetailModel in a non-null data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopDetailResponse(
        val data: ShopDetailModel
) : ResponseHandler
