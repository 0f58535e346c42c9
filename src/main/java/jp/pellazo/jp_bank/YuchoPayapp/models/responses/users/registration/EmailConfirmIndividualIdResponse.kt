package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.registration

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * This data class represents the token response received from the server after the email confirmation.
 * @property access_token The access token.
 * @property token_type The type of the token.
 * @property scope The scope of the token.
 */
data class EmailConfirmIndividualIdResponse(
    val access_token: String,
    val token_type: String,
    val scope: String,

) : ResponseHandler
