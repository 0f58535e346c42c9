/*
 * Holds direct bank settings: daily limit, paid-notice flag and a nullable CPM-code auth flag.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class DirectBankModel(
    val daily_limit_amount: Int,
    val paid_notice_received: Boolean,
    val auth_for_publish_cpm_code: Boolean?
): ResponseHandler {}
