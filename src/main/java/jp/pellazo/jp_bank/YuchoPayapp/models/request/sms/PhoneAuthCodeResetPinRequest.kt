/*
 * Posts an auth number, the received code and a new PIN to the self PIN reset endpoint for phone
 * auth codes, expecting no payload back.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.sms

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PhoneAuthCodeResetPinRequest(val authNo: String, val authCode: String, val changedPin: String) : ApiRequest<VoidResponse> {
    override val path: String
        get() = "/api/v2/users/self/reset/pin/phone_auth_code"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun httpBody(): String? {
        // Body order is auth_no, auth_code, changed_pin, joined with &; a new field needs both a
        // CodingKeys entry and a segment here.
        return "${CodingKeys.authNo.stringValue}=${this.authNo}&${CodingKeys.authCode.stringValue}=${this.authCode}&${CodingKeys.changedPin.stringValue}=${this.changedPin}"
    }

    override fun responseType() = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        authNo("auth_no"),
        authCode("auth_code"),
        changedPin("changed_pin")
    }
}
