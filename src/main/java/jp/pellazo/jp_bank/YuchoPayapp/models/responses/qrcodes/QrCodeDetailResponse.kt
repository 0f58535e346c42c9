package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**************************************************************************
 * QrCodeDetailResponse
 *
 *
 **************************************************************************/
data class QrCodeDetailResponse(
    val data: QrCodeDetailModel
): ResponseHandler
