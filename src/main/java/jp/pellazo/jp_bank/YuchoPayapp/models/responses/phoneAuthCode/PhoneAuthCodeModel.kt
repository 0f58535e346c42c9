/*
 * Carries a phone authentication number and transaction code, either of which may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.phoneAuthCode

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PhoneAuthCodeModel(
    val auth_no: String?,
    val phone_auth_tran_code: String?
) : ResponseHandler
