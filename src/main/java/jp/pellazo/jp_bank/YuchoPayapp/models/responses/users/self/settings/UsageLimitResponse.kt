/*
 * Wraps one UsageLimitModel in data as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class UsageLimitResponse(
    val data: UsageLimitModel
) : ResponseHandler {}
