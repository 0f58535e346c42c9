/*
 * POSTs to the user's code pay endpoint with an optional PIN and session id, and reads the reply
 * as QrCodeRegisterResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeRegisterResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class QrCodeRegisterRequest(val pin: String?,
                            val sessionId: String?)
    : ApiRequest<QrCodeRegisterResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/users/code/pay"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<QrCodeRegisterResponse> {
        return QrCodeRegisterResponse::class.java
    }

    /**
     * Either field may be missing, so the separator is added only when a pin pair is already
     * present. Pin "1234" with sessionId "s1" gives "pin=1234&session_id=s1", sessionId alone
     * gives "session_id=s1", and both null give an empty body.
     */
    override fun httpBody(): String {
        var parameters = ""
        pin?.let { parameters += "${CodingKeys.pin.stringValue}=$pin" }
        sessionId?.let {
            if (parameters != "") parameters += "&"
            parameters += "${CodingKeys.sessionId.stringValue}=$sessionId"
        }

        return parameters
    }

    override fun cancel() {
        super.cancel()
    }

    enum class CodingKeys(val stringValue: String) {
        pin("pin"),
        sessionId("session_id")
    }
}
