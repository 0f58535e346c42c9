/*
 * Groups a nullable Float normal return rate with a nullable list of CampaignInfo, so callers must
 * treat a null list apart from an empty one.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointCampaignModel(
    val normal_point_return_rate: Float?,
    val campaign_info: List<CampaignInfo>?
) : ResponseHandler{
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
