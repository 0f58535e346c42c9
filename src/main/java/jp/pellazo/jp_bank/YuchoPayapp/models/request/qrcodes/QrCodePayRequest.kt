/*
 * Confirms a QR payment by POSTing to the pay path for qrTranCode. The same path is read with GET
 * by QrCodePayTranRequest and updated with PUT by QrCodePayPutRequest. The body is a form string
 * whose field names come from CodingKeys, which BarcodePayRequest also reads.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class QrCodePayRequest(val qrTranCode: String,
                       val pin: String?,
                       val qty: String?,
                       val usePoint: String?,
                       val sessionId: String?)
    : ApiRequest<QrCodePayResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/qr_codes/pay/${qrTranCode}"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<QrCodePayResponse> {
        return QrCodePayResponse::class.java
    }

    /**
     * pin and qty are always sent, defaulting to an empty value and "1"; use_point and session_id
     * follow only when non-null. For example, pin "1234", qty null, usePoint null and sessionId
     * "s1" give "pin=1234&qty=1&session_id=s1". Because pin always comes first, every later pair
     * can start with "&".
     */
    override fun httpBody(): String {
        var parameters = ""
        parameters += "${CodingKeys.pin.stringValue}=${pin ?: ""}"
        parameters += "&${CodingKeys.qty.stringValue}=${qty ?: "1"}"
        usePoint?.let { parameters += "&${CodingKeys.usePoint.stringValue}=$usePoint" }
        sessionId?.let { parameters += "&${CodingKeys.sessionId.stringValue}=$sessionId" }
        return parameters
    }

    override fun cancel() {
        super.cancel()
    }

    enum class CodingKeys(val stringValue: String) {
        qrTranCode("qr_tran_code"),
        pin("pin"),
        qty("qty"),
        usePoint("use_point"),
        sessionId("session_id")
    }
}
