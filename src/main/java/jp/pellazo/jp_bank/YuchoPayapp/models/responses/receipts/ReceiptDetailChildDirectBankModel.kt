/*
 * Holds the bank identifiers nested under a receipt detail's settlement info: bank code type, bank
 * and branch codes, and account type and number, all as required strings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildDirectBankModel (
    val bank_code_type: String,
    val bank_code: String,
    val branch_code: String,
    val bank_account_type: String,
    val bank_account_number: String
) : ResponseHandler {

    /**
     * Only forwards to the inherited ResponseHandler method, so it behaves exactly as that default
     * does.
     */
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
