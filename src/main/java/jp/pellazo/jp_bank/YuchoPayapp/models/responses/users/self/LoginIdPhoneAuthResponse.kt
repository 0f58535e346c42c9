package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Response data class containing the response from server.
 * @property data The key "data" is used to unwrap the response received from the server.
 */
data class LoginIdPhoneAuthResponse(
    val data: LoginIdPhoneAuthModel
): ResponseHandler
