package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Model to represent phone number.
 * @property masked_phone_number The masked phone number of the user for confidentiality.
 */
data class PhoneNumberModel(
    val masked_phone_number: String
): ResponseHandler
