/*
 * Wraps a single UserInformationModel under a non-null data field.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class UserInformationResponse(
    val data: UserInformationModel
) : ResponseHandler
