/*
 * Registers a payment slip by POSTing to a path that embeds the barcode. It has no body of its
 * own: httpBody, query items, authorization and cancel all use the ApiRequest defaults, and the
 * reply is parsed as BarcodeRegisterResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class BarcodeRegisterRequest(val barCode: String)
    : ApiRequest<BarcodeRegisterResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/payment_slip/${barCode}"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<BarcodeRegisterResponse> {
        return BarcodeRegisterResponse::class.java
    }

    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun cancel() {
        super.cancel()
    }
}
