/*
 * Wraps one non-null PhoneAuthCodeModel under the data field.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.phoneAuthCode

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PhoneAuthCodeResponse(
    val data: PhoneAuthCodeModel
) : ResponseHandler
