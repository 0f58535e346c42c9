/*
 * Wraps a single non-null PointCampaignModel as data, the outer layer above the return rate and
 * CampaignInfo list.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointCampaignResponse(
    val data: PointCampaignModel
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
