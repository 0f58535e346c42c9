/*
 * Fetches details of a QR code with a GET whose path ends in the code itself. Everything else,
 * including body and query items, is the ApiRequest default, and the reply is parsed as
 * QrCodeDetailResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeDetailResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class QrCodeDetailRequest(val qrCode: String)
    : ApiRequest<QrCodeDetailResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/qr_codes/${qrCode}"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<QrCodeDetailResponse> {
        return QrCodeDetailResponse::class.java
    }

    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun cancel() {
        super.cancel()
    }
}
