/*
 * Pairs a settlement type with direct-bank account details, which may be null, so callers must
 * handle their absence.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class BarcodePayChildSettlementInfoModel (
    val settlement_type: String, // 実態: String 型
    val direct_bank: BarcodePayChildDirectBankModel? // 実態: BarcodePayChildDirectBankModel 型
) : ResponseHandler
