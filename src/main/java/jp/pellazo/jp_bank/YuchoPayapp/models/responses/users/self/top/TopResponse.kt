/*
 * Wraps the top data model as its single, non-null data field.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class TopResponse constructor(
    val data: TopDataModel
) : ResponseHandler
