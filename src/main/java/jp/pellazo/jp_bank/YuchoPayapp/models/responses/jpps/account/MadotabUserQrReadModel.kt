/*
 * Holds nine string fields tied to a registration_qr_id, with setResponseDate forwarded unchanged
 * to ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class MadotabUserQrReadModel constructor(
    val registration_qr_id: String,
    val first_name: String,
    val last_name: String,
    val first_name_kana: String,
    val last_name_kana: String,
    val birthday: String,
    val gender: String?,
    val phone: String,
    val dealer_no: String
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
