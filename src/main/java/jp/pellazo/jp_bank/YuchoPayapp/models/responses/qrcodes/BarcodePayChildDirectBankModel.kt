package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * All fields are Strings, so codes keep leading zeros: "0123" stays "0123", not 123.
 */
data class BarcodePayChildDirectBankModel (
    val bank_code_type: String, // 実態: String 型
    val bank_code: String, // 実態: String 型
    val branch_code: String, // 実態: String 型
    val bank_account_type: String, // 実態: String 型
    val bank_account_number: String // 実態: String 型
) : ResponseHandler
