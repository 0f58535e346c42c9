/*
 * Immutable data holder for one non-null auth_no string, typed as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.sms

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PhoneAuthCodePublishModel(val auth_no: String) : ResponseHandler
