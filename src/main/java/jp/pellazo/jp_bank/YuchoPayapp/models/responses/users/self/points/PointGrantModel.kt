/*
 * Holds a required point balance with optional grant totals and lists of expiring points and
 * amount details; every field except point_balance may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointGrantModel(
    val point_balance:Int,
    val total_grant_point_amount:Int?,
    val total_normal_point_amount:Int?,
    val total_campaign_point_amount:Int?,
    val expiration_point:List<ExpirationPoint>?,
    val point_amount_detail:List<PointAmountDetail>?
): ResponseHandler {
    /**
     * Adds no behaviour; it only calls the ResponseHandler default.
     */
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
