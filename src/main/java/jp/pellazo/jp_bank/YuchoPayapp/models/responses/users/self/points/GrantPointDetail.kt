/*
 * Describes one point grant: the campaign name, an Int amount and an expiration date string that
 * may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class GrantPointDetail(
    val campaign_name: String,
    val point_amount: Int,
    val expiration_date: String?
): ResponseHandler {
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
