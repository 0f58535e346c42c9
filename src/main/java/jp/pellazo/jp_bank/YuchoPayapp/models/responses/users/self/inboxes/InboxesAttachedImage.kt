/*
 * Holds two non-null image strings, original and thumbnail, for one notice.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class InboxesAttachedImage(
    val original: String,
    val thumbnail: String
) : ResponseHandler
