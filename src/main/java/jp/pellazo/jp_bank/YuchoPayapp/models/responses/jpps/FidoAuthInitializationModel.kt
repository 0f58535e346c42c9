/*
 * Holds the qr_image and rawdata strings, both non-null; its stream override simply calls the
 * ResponseHandler default.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class FidoAuthInitializationModel(
    val qr_image: String,
    val rawdata: String
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) =
        super.setResponseDate(stream)
}
