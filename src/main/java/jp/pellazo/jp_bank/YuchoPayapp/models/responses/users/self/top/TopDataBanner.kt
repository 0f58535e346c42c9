/*
 * Holds one banner entry of the top data: its text, a photo string and a link URL, all required.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class TopDataBanner constructor(
    val text: String,
    val photo: String,
    val link_url: String
): ResponseHandler
