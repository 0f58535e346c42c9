/*
 * Reads the state of a QR payment transaction with a GET on the pay path for qrTranCode. The
 * quantity travels as a query parameter rather than in a body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayTranResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class QrCodePayTranRequest(val qrTranCode: String,
                           val qty: String?)
    : ApiRequest<QrCodePayTranResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization

    override val path: String
        get() = "/api/v2/qr_codes/pay/${qrTranCode}"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    /**
     * The map always holds exactly one entry, and a null qty falls back to "1", the same default
     * QrCodePayRequest sends in its body.
     */
    override fun queryItems(): Map<String, String>? {
        return mapOf(Pair("${CodingKeys.qty.stringValue}", qty ?: "1"))
    }

    override fun responseType(): Class<QrCodePayTranResponse> {
        return QrCodePayTranResponse::class.java
    }

    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun cancel() {
        super.cancel()
    }

    enum class CodingKeys(val stringValue: String) {
        qty("qty")
    }
}
