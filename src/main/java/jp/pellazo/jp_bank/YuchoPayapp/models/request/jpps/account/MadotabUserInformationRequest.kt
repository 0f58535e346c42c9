/*
 * Builds the POST request that sends a user's registration details, the QR registration id and a
 * confirmation code to the jpps email-confirm QR endpoint. The constructor holds every value.
 * httpBody joins them into an ampersand-separated key=value form body, taking each key from the
 * CodingKeys strings. responseType tells the ApiRequest caller to decode the reply as
 * MadotabUserInformationResponse. The request is sent with cltToken authorization.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserInformationResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

/**
 * Body layout example: with loginId and deviceName null and gender "f", the body is
 * registration_qr_id=…&first_name=…&…&birthday=…&gender=f&phone=…&…&device_id=…&dealer_no=…. Each
 * optional pair carries its own trailing ampersand, so dropping one never leaves "&&". dealer_no
 * comes last, with no ampersand after it.
 */
class MadotabUserInformationRequest(
    val loginId: String?,
    val registrationQrId: String,
    val firstName: String,
    val lastName: String,
    val firstNameKana: String,
    val lastNameKana: String,
    val birthday: String,
    val gender: String?,
    val phone: String,
    val email: String,
    val password: String,
    val pin: String,
    val confirmCode: String,
    val deviceId: String,
    val deviceName: String?,
    val dealerNo: String
): ApiRequest<MadotabUserInformationResponse> {

    /**
     * cancel and queryItems take whatever the ApiRequest defaults are. Only path, method,
     * authorization, body and response type are set here.
     */
    override fun cancel() = super.cancel()
    override val authorization = BankPay.Authorization.cltToken
    override val method = BankPay.Method.post
    override val path = "/api/jpps/users/registration/email/confirm/qr"
    // Optional fields are left out of the form body when null
    override fun httpBody(): String =
        (if (loginId != null) "${CodingKeys.loginId.stringValue}=${loginId.urlEncodeKeepSymbols()}&" else "") +
        "${CodingKeys.registrationQrId.stringValue}=${registrationQrId.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.firstName.stringValue}=${firstName.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.lastName.stringValue}=${lastName.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.firstNameKana.stringValue}=${firstNameKana.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.lastNameKana.stringValue}=${lastNameKana.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.birthday.stringValue}=${birthday.urlEncodeKeepSymbols()}&" +
        (if (gender != null) "${CodingKeys.gender.stringValue}=${gender.urlEncodeKeepSymbols()}&" else "") +
        "${CodingKeys.phone.stringValue}=${phone.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.email.stringValue}=${email.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.password.stringValue}=${password.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.pin.stringValue}=${pin.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.confirmCode.stringValue}=${confirmCode.urlEncodeKeepSymbols()}&" +
        "${CodingKeys.deviceId.stringValue}=${deviceId.urlEncodeKeepSymbols()}&" +
        (if (deviceName != null) "${CodingKeys.deviceName.stringValue}=${deviceName.urlEncodeKeepSymbols()}&" else "") +
        "${CodingKeys.dealerNo.stringValue}=${dealerNo.urlEncodeKeepSymbols()}"
    override fun queryItems() = super.queryItems()
    override fun responseType() = MadotabUserInformationResponse::class.java

    /**
     * Maps each constructor field to its snake_case form key. httpBody reads stringValue, so
     * changing a string here changes the key the server receives.
     */
    enum class CodingKeys(val stringValue: String) {
        loginId("login_id"),
        registrationQrId("registration_qr_id"),
        firstName("first_name"),
        lastName("last_name"),
        firstNameKana("first_name_kana"),
        lastNameKana("last_name_kana"),
        birthday("birthday"),
        gender("gender"),
        phone("phone"),
        email("email"),
        password("password"),
        pin("pin"),
        confirmCode("confirm_code"),
        deviceId("device_id"),
        deviceName("device_name"),
        dealerNo("dealer_no")
    }
}
