/*
 * Pays a registered payment slip: the barcode goes into the POST path, and the body carries the
 * PIN plus an optional point-usage value. The body field names come from
 * QrCodePayRequest.CodingKeys, so renaming those entries also changes this request's body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodePayResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class BarcodePayRequest(val barCode: String,
                        val pin: String,
                        val usePoint: String?)
    : ApiRequest<BarcodePayResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/payment_slip/pay/${barCode}"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<BarcodePayResponse> {
        return BarcodePayResponse::class.java
    }

    /**
     * pin is always the first pair, and use_point is appended only when usePoint is non-null. For
     * example, pin "1234" with usePoint "50" gives "pin=1234&use_point=50", and a null usePoint
     * gives "pin=1234".
     */
    override fun httpBody(): String {
        var parameters = ""
        parameters += "${QrCodePayRequest.CodingKeys.pin.stringValue}=$pin"
        usePoint?.let { parameters += "&${QrCodePayRequest.CodingKeys.usePoint.stringValue}=$usePoint" }
        return parameters
    }

    override fun cancel() {
        super.cancel()
    }

    enum class CodingKeys(val stringValue: String) {
        qrTranCode("qr_tran_code")
    }
}
