/*
 * Holds the direct_bank fields of CashoutChildSettlementInfoModel. Only bank_account_number is
 * non-null, so the other three may be absent.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class CashoutChildDirectBankModel(
    val bank_code_type: String?
    , val branch_code: String?
    , val bank_account_type: String?
    , val bank_account_number: String
) : ResponseModel
