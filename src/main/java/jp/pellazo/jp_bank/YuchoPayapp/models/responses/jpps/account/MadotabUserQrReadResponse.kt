/*
 * Wraps MadotabUserQrReadModel under data, so callers reach its nine fields through the data
 * property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class MadotabUserQrReadResponse constructor(
    val data: MadotabUserQrReadModel
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
