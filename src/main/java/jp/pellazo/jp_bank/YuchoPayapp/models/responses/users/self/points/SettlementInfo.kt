/*
 * Pairs a settlement type string with a required SettlementDirectBank, so every instance carries
 * bank details whatever the type says.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SettlementInfo(
    val settlement_type: String,
    val direct_bank: SettlementDirectBank
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
