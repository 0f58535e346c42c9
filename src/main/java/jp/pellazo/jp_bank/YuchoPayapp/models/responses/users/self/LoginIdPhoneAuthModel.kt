package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Model representing login id received from server after authentication.
 */
data class LoginIdPhoneAuthModel (
        val login_id: String
    ): ResponseHandler
