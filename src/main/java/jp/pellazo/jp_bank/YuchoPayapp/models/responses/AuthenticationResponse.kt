/*
 * Holds five immutable token values; as a data class it gets equals, hashCode and copy over all
 * five.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class AuthenticationResponse constructor(
    val access_token: String,
    val token_type: String,
    val expires_in: Int,
    val scope: String,
    val refresh_token: String

) : ResponseHandler {
    /**
     * Calls the ResponseHandler default unchanged.
     */
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
