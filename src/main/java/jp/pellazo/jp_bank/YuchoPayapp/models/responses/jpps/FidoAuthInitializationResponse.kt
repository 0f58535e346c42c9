/*
 * Wraps a FidoAuthInitializationModel under data, so equality and copy take in that nested model's
 * two fields.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class FidoAuthInitializationResponse(

    val data: FidoAuthInitializationModel
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) =
        super.setResponseDate(stream)
}
