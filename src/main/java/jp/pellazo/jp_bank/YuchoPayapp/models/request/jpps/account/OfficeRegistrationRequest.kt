/*
 * Posts a dealer number to the jpps office registration endpoint and decodes the reply as
 * VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class OfficeRegistrationRequest(
    val dealer_no: String
) : ApiRequest<VoidResponse> {
    override fun cancel() = super.cancel()
    /**
     * Unlike the other jpps requests here, authorization is not set to cltToken; it is taken from
     * the ApiRequest default.
     */
    override val authorization: BankPay.Authorization get() = super.authorization
    override val method = BankPay.Method.post
    override val path = "/api/jpps/office/registration"
    /**
     * The body is one pair built from the dealer_no property under the dealerNo key, for example
     * dealer_no=12345.
     */
    override fun httpBody(): String = "${CodingKeys.dealerNo.stringValue}=${dealer_no.urlEncodeKeepSymbols()}"
    override fun queryItems() = super.queryItems()
    override fun responseType() = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        dealerNo("dealer_no")
    }
}
