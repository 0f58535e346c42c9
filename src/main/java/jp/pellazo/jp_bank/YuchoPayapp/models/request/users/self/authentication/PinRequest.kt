/*
 * Builds the request that sends a PIN and a device identifier to the self authentication pin path
 * as a form-style body. The body's field names come from CodingKeys, the HTTP method is left to
 * the ApiRequest default, and the reply is typed as VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.authentication

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class PinRequest(
        val pin: String,
        val deviceId: String
): ApiRequest<VoidResponse> {
    //Providing values for enum case
    enum class CodingKeys(val stringValue: String) {
        pin("pin"),
        deviceId("device_id")
    }
    override val method: BankPay.Method
        get() = super.method
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/users/self/authentication/pin"
    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }
    //Request
    override fun httpBody(): String? {
        // The two pairs are joined with '&', so pin 1234 and device id abc yield
        // pin=1234&device_id=abc.
        return "${CodingKeys.pin.stringValue}=${pin}&${CodingKeys.deviceId.stringValue}=$deviceId"
    }

    override fun cancel() {
        return super.cancel()
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java
}
