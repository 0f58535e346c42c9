/*
 * Describes a POST request that registers a dealer number at the office registration path and
 * expects no data back.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.account

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class OfficeRegistrationRequest(val dealer_no: String) : ApiRequest<VoidResponse> {
    enum class CodingKeys(val stringValue: String) {
        dealerNo("dealer_no")
    }

    /**
     * POST is paired with the form-style body from httpBody, while authorization keeps the
     * ApiRequest default.
     */
    override val method: BankPay.Method
        get() = BankPay.Method.post

    override val authorization: BankPay.Authorization
        get() = super.authorization

    override val path: String
        get() = "/api/jpps/office/registration"

    override fun httpBody(): String? {
        // The body is form style, dealer_no=<value>. The key is a fixed literal and only the value
        // passes through urlEncodeKeepSymbols.
        return CodingKeys.dealerNo.stringValue + "=" + dealer_no.urlEncodeKeepSymbols()
    }

    /**
     * Returns VoidResponse as the type tied to this request's generic parameter, matching
     * ApiRequest<VoidResponse>.
     */
    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }
}
