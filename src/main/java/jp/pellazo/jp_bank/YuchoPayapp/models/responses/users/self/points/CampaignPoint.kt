/*
 * Pairs a campaign name with an expiration date string that may be null; nothing here parses or
 * checks it.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class CampaignPoint(
    val campaign_name: String,
    val expiration_date: String?
): ResponseHandler {
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
