/*
 * Carries the top data, where only top_message is required and the user name, photo, banner list,
 * unread-notice count, pending count and user-migration details may all be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class TopDataModel constructor(
    val top_message: String,
    val user_name: String?,
    val photo: String?,
    val banner: List<TopDataBanner>?,
    val unread_notice_count: Int?,
    val pending_count: Int?,
    val user_migration: TopDataUserMigration?
) : ResponseHandler
