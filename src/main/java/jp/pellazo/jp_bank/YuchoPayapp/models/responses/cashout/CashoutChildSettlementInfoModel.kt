/*
 * Pairs a nullable settlement_type with a required CashoutChildDirectBankModel nested as
 * direct_bank.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class CashoutChildSettlementInfoModel(
    val settlement_type: String?
    , val direct_bank: CashoutChildDirectBankModel
) : ResponseModel
