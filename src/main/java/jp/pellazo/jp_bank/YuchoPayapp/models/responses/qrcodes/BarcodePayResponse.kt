/*
 * Wraps a single BarcodePayModel in its data property and, like that model, passes setResponseDate
 * to ResponseHandler's default.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class BarcodePayResponse(
val data: BarcodePayModel
):ResponseHandler{
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }

}
