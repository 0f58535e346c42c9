/*
 * Posts an auth number and the code the user entered to the phone auth code check endpoint; the
 * reply carries no payload and maps to VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.sms

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PhoneAuthCodeCheckRequest(val authNo: String, val authCode: String): ApiRequest<VoidResponse> {
    override val path: String
        get() = "/api/v2/phone_auth_code/check"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun httpBody(): String? {
        // Joins both fields as key=value pairs separated by &, taking the wire names from
        // CodingKeys and inserting the values as they stand.
        return "${CodingKeys.authNo.stringValue}=${this.authNo}&${CodingKeys.authCode.stringValue}=${this.authCode}"
    }

    override fun responseType() = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        authNo("auth_no"),
        authCode("auth_code")
    }
}
