/*
 * Holds a user's daily and monthly Int limit amounts per app domain, plus a change-enabled flag.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class UsageLimitModel(
    val user_id: String,
    val app_domain: String,
    val change_enabled: Boolean,
    val daily_limit_amount: Int,
    val monthly_limit_amount: Int
): ResponseHandler {}
