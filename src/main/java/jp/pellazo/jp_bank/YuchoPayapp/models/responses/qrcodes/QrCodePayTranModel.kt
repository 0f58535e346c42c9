/*
 * Carries one QR payment transaction: two code strings, three integer amounts, a tax type and
 * rate, and a quantity, and implements ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class QrCodePayTranModel(
        val qr_code: String,
        val qr_tran_code: String,
        val raw_amount: Int,
        val tax_amount: Int,
        val paid_amount: Int,
        val tax_type: String,
        val tax_rate: Int,
        val qty: Int
): ResponseHandler
