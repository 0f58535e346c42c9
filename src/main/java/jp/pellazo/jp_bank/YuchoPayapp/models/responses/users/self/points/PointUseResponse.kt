/*
 * Wraps one non-null PointUseModel as data, and its setResponseDate override only calls the
 * ResponseHandler default.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointUseResponse(
    val data: PointUseModel
): ResponseHandler {
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
