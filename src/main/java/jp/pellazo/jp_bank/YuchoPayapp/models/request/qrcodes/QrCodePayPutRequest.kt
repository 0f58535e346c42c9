/*
 * Sends a PUT to the same pay path that QrCodePayRequest posts to for a given transaction code,
 * carrying an integer amount and an optional PIN. The reply is read as QrCodePayPutResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayPutResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class QrCodePayPutRequest(val qrTranCode: String,
                          val rawAmount: Int,
                          val pin: String?)
    : ApiRequest<QrCodePayPutResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/qr_codes/pay/${qrTranCode}"

    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<QrCodePayPutResponse> {
        return QrCodePayPutResponse::class.java
    }

    /**
     * Both pairs are always present, and a null pin becomes an empty value, so rawAmount 500 with
     * no pin gives "raw_amount=500&pin=". The amount is written through Int's string form, so a
     * negative value keeps its minus sign.
     */
    override fun httpBody(): String {
        var parameters = ""
        parameters += "${CodingKeys.rawAmount.stringValue}=$rawAmount&"
        parameters += "${CodingKeys.pin.stringValue}=${pin ?: ""}"
        return parameters
    }

    override fun cancel() {
        super.cancel()
    }

    enum class CodingKeys(val stringValue: String) {
        qrTranCode("qr_tran_code"),
        rawAmount("raw_amount"),
        pin("pin")
    }
}
