package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * The registered payment slip, wrapped under data like BarcodePayResponse.
 */
data class BarcodeRegisterResponse(
    val data: BarcodeRegisterModel?
) : ResponseHandler
