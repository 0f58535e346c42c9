/*
 * Has no fields and is not a data class, so its instances compare by identity.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class VoidResponse: ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
