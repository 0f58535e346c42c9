/*
 * Holds one string, res_xml, and forwards setResponseDate unchanged to the ResponseHandler
 * default.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PostOfficeModel(
    val res_xml: String
): ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
