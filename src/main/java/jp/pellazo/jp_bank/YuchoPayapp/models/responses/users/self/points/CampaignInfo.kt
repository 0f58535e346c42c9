/*
 * Holds one campaign's id, name, Float return rate, start and end dates kept as raw strings, and
 * an Int monthly grant limit.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class CampaignInfo(
    val campaign_id: String,
    val campaign_name: String,
    val campaign_point_return_rate: Float,
    val start_date: String,
    val end_date: String,
    val monthly_limit_grant_point: Int
) : ResponseHandler {
    /**
     * Like every override in this package, it only forwards the stream to ResponseHandler's
     * default implementation.
     */
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
