/*
 * Wraps one non-null PointGrantModel as data, and its setResponseDate only calls the
 * ResponseHandler default, like the model's own override.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointGrantResponse(
    val data: PointGrantModel
): ResponseHandler {
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
