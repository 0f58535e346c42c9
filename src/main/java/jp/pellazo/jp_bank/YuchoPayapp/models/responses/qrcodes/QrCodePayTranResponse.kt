/*
 * Wraps one QrCodePayTranModel under a data field as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class QrCodePayTranResponse(val data: QrCodePayTranModel): ResponseHandler
