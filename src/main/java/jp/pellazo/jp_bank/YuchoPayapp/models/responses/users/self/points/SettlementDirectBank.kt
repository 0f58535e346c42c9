/*
 * Holds the account details of a direct-bank settlement; all five fields, codes and account number
 * included, are non-null Strings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SettlementDirectBank(
    val bank_code_type: String,
    val bank_code: String,
    val branch_code: String,
    val bank_account_type: String,
    val bank_account_number: String
) : ResponseHandler {
    override fun setResponseDate(stream: InputStream?) {
        super.setResponseDate(stream)
    }
}
