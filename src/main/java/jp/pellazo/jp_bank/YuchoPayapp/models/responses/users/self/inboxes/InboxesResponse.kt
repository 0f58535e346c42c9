/*
 * Wraps a list of inbox notices under one data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class InboxesResponse(
    val data: List<InboxesDataModel>
) : ResponseHandler
