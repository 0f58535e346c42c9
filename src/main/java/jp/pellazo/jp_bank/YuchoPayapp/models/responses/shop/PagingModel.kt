/*
 * Holds two paging values, next and scroll_id, and either one may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PagingModel(
    val next: String?,
    val scroll_id: String?
) :
    ResponseHandler
