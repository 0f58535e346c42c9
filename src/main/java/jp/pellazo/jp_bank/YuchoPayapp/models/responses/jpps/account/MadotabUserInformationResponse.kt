/*
 * Holds access_token, token_type and scope, the same names as AuthenticationResponse but without
 * expires_in or refresh_token.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class MadotabUserInformationResponse(
    val access_token: String,
    val token_type: String,
    val scope: String
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)

}
