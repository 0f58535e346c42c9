package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * issuer is the only optional field; holder_name and card_number are required.
 */
data class BarcodePayChildPaymentMethodModel (
    val type: String, // 実態: String 型
    val brand: String, // 実態: String 型
    val holder_name: String, // 保有者名
    val card_number: String, // カード番号
    val issuer: String? // 発行会社名
) : ResponseHandler
