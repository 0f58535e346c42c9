/*
 * Bundles a list of shops with its summary and paging data, and all three parts are non-null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopListResponse(
    val data: List<ShopListModel>,
    val summary: SummaryModel,
    val paging: PagingModel
) : ResponseHandler
