/*
 * Wraps a QrCodePayModel under a data field as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class QrCodePayResponse(val data: QrCodePayModel): ResponseHandler
