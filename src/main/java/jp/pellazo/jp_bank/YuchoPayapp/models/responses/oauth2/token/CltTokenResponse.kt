/*
 * Holds an OAuth2 token reply; expires_in is nullable because it may be absent.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.oauth2.token

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class CltTokenResponse(
    val access_token: String,
    val token_type: String,
    val expires_in: Int?,
    val scope: String) : ResponseHandler
