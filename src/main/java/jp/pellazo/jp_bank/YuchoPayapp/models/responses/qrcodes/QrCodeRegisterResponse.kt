/*
 * Wraps a QrCodeRegisterModel, which is itself no ResponseHandler, under a data field.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class QrCodeRegisterResponse (val data: QrCodeRegisterModel): ResponseHandler
