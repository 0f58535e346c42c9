/*
 * Describes a POST to the phone authentication code publish endpoint whose body is the single pair
 * firstcall=<value> and whose reply is read as VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class CallPhoneAuthRequest(
    val firstcall: String
) : ApiRequest<VoidResponse> {
    override val path: String get() = "/api/jpps/phone_auth_code/publish"
    override val method: BankPay.Method get() = BankPay.Method.post
    override fun httpBody(): String {
        // The value goes in without URL encoding, so it is sent exactly as given.
        return "${CodingKeys.firstcall.stringValue}=${firstcall}"
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        firstcall("firstcall")
    }


}
