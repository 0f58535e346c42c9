/*
 * Holds address, jp_network_name, jp_bank_name and dealer_no as non-null strings; dealer_no also
 * appears in MadotabUserQrReadModel.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PostOfficeDataModel(
    val address: String,
    val jp_network_name: String,
    val jp_bank_name: String,
    val dealer_no: String
): ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
