/*
 * Wraps a single inbox notice under one non-null data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class DetailNoticeResponse(
    val data: InboxesDataModel,
) : ResponseHandler
