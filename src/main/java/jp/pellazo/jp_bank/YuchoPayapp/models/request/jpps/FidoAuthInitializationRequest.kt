/*
 * Describes a POST that starts FIDO authentication for a reception number, sending
 * reception_number=<number> as the body and reading the reply as FidoAuthInitializationResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.FidoAuthInitializationResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class FidoAuthInitializationRequest(
    val receptionNumber: Long
) : ApiRequest<FidoAuthInitializationResponse> {
    override val path: String get() = "/api/jpps/fido_auth/initialization"
    override val method: BankPay.Method get() = BankPay.Method.post
    override fun httpBody(): String {
        // The Long prints as plain decimal digits, e.g. 12345 gives reception_number=12345, and a
        // negative number keeps its minus sign.
        return "${CodingKeys.receptionNumber.stringValue}=${receptionNumber}"
    }

    override fun responseType(): Class<FidoAuthInitializationResponse> = FidoAuthInitializationResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        receptionNumber("reception_number")
    }

}
