/*
 * Describes one point movement: granted amount, target date and a transaction type string, plus
 * nested SettlementPoint and CampaignPoint parts, either of which may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointAmountDetail(
    val grant_point: Int,
    val target_date: String,
    val user_point_transaction_type: String,
    val settlement_point: SettlementPoint?,
    val campaign_point: CampaignPoint?
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
