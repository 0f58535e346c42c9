/*
 * Describes one inbox notice; shop_id, shop_name and attached_image are nullable.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class InboxesDataModel(
    val notice_id: String,
    val send_at: String,
    val title: String,
    val content: String,
    val notice_type: String,
    val shop_id: String?,
    val shop_name: String?,
    val attached_image: InboxesAttachedImage?,
    var read: Boolean
) : ResponseHandler
