/*
 * Sends a registration QR code string to the jpps user_registration_qr endpoint as a POST with
 * cltToken authorization, and decodes the reply as MadotabUserQrReadResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserQrReadResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class MadotabUserQrReadRequest(val qrCode: String) : ApiRequest<MadotabUserQrReadResponse> {

    override fun cancel() = super.cancel()
    override val authorization = BankPay.Authorization.cltToken
    override val method = BankPay.Method.post
    override val path = "/api/jpps/user_registration_qr"
    /**
     * The body is a single pair; for example, qrCode "ABC" gives qr_code=ABC. The value passes
     * through urlEncodeKeepSymbols first.
     */
    override fun httpBody(): String {
        return "${CodingKeys.qrCode.stringValue}=${qrCode.urlEncodeKeepSymbols()}"
    }
    override fun queryItems() = super.queryItems()
    override fun responseType() = MadotabUserQrReadResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        qrCode("qr_code"),
    }
}
