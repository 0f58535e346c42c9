/*
 * Wraps one PushTokenModel, held in a property named date.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PushTokenResponse(
    val date: PushTokenModel
) : ResponseHandler {}
