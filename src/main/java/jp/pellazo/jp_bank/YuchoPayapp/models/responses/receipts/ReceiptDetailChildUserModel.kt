/*
 * Holds the user attached to a receipt detail; every field except visitCount is nullable, so a
 * receipt can carry a partly or wholly empty user.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildUserModel (
    val user_id: String?,
    val name: String?,
    val nameKana: String?,
    val appDomain: String?,
    val gender: String?,
    val age: Int?,
    val birthday: String?,
    val photo: String?,
    val visitCount: Int
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
