package jp.pellazo.jp_bank.YuchoPayapp.models.request.account

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.f

/**
 * Registers a dealer number with a POST to /api/jpps/office/registration and expects an empty
 * VoidResponse.
 */
class OfficeRegistrationRequest(val dealer_no: String) : f<VoidResponse> {
    enum class CodingKeys(val stringValue: String) {
        dealerNo("dealer_no")
    }

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override val authorization: BankPay.Authorization
        get() = super.authorization

    override val path: String
        get() = "/api/jpps/office/registration"

    override fun httpBody(): String? {
        // The body is form style, dealer_no=<value>. The key is a fixed literal and only the value
        // passes through a.j.b.
        return CodingKeys.dealerNo.stringValue + "=" + jp.pellazo.jp_bank.YuchoPayapp.a.j.b(dealer_no)
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }
}
