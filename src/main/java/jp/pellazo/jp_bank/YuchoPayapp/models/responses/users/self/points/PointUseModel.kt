/*
 * Holds a required point balance with optional lists of expiring points and point-use details, so
 * callers must null-check both lists.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointUseModel(
    val point_balance:Int,
    val expiration_point:List<ExpirationPoint>?,
    val use_point_detail:List<UsePointDetail>?
): ResponseHandler {
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
