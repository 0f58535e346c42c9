/*
 * Asks the server to publish a phone auth code for a number by posting the phone and delivery type
 * as a key=value body, with the reply decoded as PhoneAuthCodePublishResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.sms

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.sms.PhoneAuthCodePublishResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PhoneAuthCodePublishRequest(val phone: String, val phoneAuthType: String): ApiRequest<PhoneAuthCodePublishResponse> {
    override val path: String
        get() = "/api/v2/phone_auth_code/publish"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun httpBody(): String? {
        // Key order is phone then phone_auth_type, both names taken from CodingKeys.
        return "${CodingKeys.phone.stringValue}=${this.phone}&${CodingKeys.phoneAuthType.stringValue}=${this.phoneAuthType}"
    }

    override fun responseType() = PhoneAuthCodePublishResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        phone("phone"),
        phoneAuthType("phone_auth_type")
    }

    /**
     * Holds the two type strings, sms and ivr; the constructor takes phoneAuthType as a plain
     * String, so to use one its stringValue goes there.
     */
    enum class PhoneAuthType(val stringValue: String) {
        SMS("sms"),
        IVR("ivr")
    }
}
