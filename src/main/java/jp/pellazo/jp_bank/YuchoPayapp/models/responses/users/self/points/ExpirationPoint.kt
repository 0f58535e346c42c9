/*
 * Records an Int point amount with a required, unparsed expiration date string; unlike
 * CampaignPoint, the date cannot be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ExpirationPoint(
    val point_amount: Int,
    val expiration_date: String
): ResponseHandler {
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
