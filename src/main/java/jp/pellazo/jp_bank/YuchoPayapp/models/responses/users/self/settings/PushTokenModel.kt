/*
 * Carries two non-null strings, push_token and push_it, as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PushTokenModel(
    val push_token: String,
    val push_it: String
) : ResponseHandler
