/*
 * Wraps a QrCodePayPutModel under a data field as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class QrCodePayPutResponse(val data: QrCodePayPutModel): ResponseHandler
