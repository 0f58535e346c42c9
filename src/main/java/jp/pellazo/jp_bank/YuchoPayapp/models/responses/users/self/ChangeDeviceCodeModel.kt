package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Model to represent device code.
 * @property change_device_code The code used for changing the device.
 * @property expired_at The time when the code will expire.
 */
data class ChangeDeviceCodeModel (
    val change_device_code: String,
    val expired_at: String
): ResponseHandler
