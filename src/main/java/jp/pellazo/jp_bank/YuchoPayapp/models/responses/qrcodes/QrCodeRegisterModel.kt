/*
 * Holds bar code, QR code, expiry and settlement strings, and implements no ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

data class QrCodeRegisterModel(
        val bar_code: String,
        val qr_code: String,
        val expired_at: String,
        val settlement_id: String
)
