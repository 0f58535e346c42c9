/*
 * Wraps one PhoneAuthCodePublishModel in a non-null data property; the wrapper is itself a
 * ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.sms

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PhoneAuthCodePublishResponse(val data: PhoneAuthCodePublishModel) : ResponseHandler
