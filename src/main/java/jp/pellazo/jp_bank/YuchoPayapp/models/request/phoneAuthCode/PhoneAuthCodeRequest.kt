/*
 * Asks the server to issue a phone authentication code for a user identified by phone number, kana
 * name, birthday and device id, delivered by the channel chosen in PhoneAuthType. Unlike most
 * requests here, it overrides authorization to cltToken instead of taking the ApiRequest default.
 * The body is a UTF-8 form string built from CodingKeys names in declaration order.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.phoneAuthCode

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.phoneAuthCode.PhoneAuthCodeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

class PhoneAuthCodeRequest(val phone: String,
                           val phoneAuthType: PhoneAuthType,
                           val firstNameKana: String,
                           val lastNameKana: String,
                           val birthday: String,
                           val deviceId: String)
    : ApiRequest<PhoneAuthCodeResponse> {
    override val authorization: BankPay.Authorization get() {
        return BankPay.Authorization.cltToken
    }

    override val path: String
        get() = "/api/v2/phone_auth_code/publish/by_user_info"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<PhoneAuthCodeResponse> {
        return PhoneAuthCodeResponse::class.java
    }

    /**
     * phoneAuthType is sent by its rawValue, so SMS goes out as "phone_auth_type=sms". Every value
     * is URL-encoded, so kana characters become percent-escaped UTF-8 bytes.
     */
    override fun httpBody(): String {
        return "${CodingKeys.phone.stringValue}=${URLEncoder.encode(phone, "UTF-8")}&" +
               "${CodingKeys.phoneAuthType.stringValue}=${URLEncoder.encode(phoneAuthType.rawValue, "UTF-8")}&" +
               "${CodingKeys.firstNameKana.stringValue}=${URLEncoder.encode(firstNameKana, "UTF-8")}&" +
               "${CodingKeys.lastNameKana.stringValue}=${URLEncoder.encode(lastNameKana, "UTF-8")}&" +
               "${CodingKeys.birthday.stringValue}=${URLEncoder.encode(birthday, "UTF-8")}&" +
               "${CodingKeys.deviceId.stringValue}=${URLEncoder.encode(deviceId, "UTF-8")}"
    }

    override fun cancel() {
        super.cancel()
    }

    /**
     * Wire names used in the body. Keys and values are paired by hand in httpBody, so adding an
     * entry here alone sends nothing.
     */
    enum class CodingKeys(val stringValue: String) {
        phone("phone"),
        phoneAuthType("phone_auth_type"),
        firstNameKana("first_name_kana"),
        lastNameKana("last_name_kana"),
        birthday("birthday"),
        deviceId("device_id")
    }
}
