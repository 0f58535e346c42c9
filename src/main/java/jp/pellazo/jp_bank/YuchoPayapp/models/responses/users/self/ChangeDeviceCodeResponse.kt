package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Device code response received from the server.
 * @property data The key "data" is used to unwrap the response received from the server.
 */
data class ChangeDeviceCodeResponse(
    val data: ChangeDeviceCodeModel
): ResponseHandler
