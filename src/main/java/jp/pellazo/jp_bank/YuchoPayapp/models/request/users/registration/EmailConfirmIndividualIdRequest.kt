/*
 * Completes individual user registration after email confirmation. Seventeen profile, credential
 * and device fields are flattened into one form-encoded body and sent to the cptp confirm endpoint
 * under cltToken authorization. The reply is parsed as an EmailConfirmIndividualIdResponse. The
 * data class holds the raw strings, CodingKeys supplies their wire names, and httpBody joins them.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.registration.EmailConfirmIndividualIdResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

/**
 * All fields are non-null Strings, and an empty one is still sent as a key with an empty value,
 * because httpBody writes every pair unconditionally.
 */
data class EmailConfirmIndividualIdRequest(
    val loginId: String,
    val firstName: String,
    val lastName: String,
    val firstNameKana: String,
    val lastNameKana: String,
    val email: String,
    val birthday: String,
    val gender: String,
    val phone: String,
    val password: String,
    val pin: String,
    val confirmCode: String,
    val cptpOccupationType: String,
    val occupationDetail: String,
    val cptpPurposeType: String,
    val usagePurposeDetail: String,
    val deviceId: String
): ApiRequest<EmailConfirmIndividualIdResponse> {
    /**
     * Each constant pairs a property with its snake_case form key; adding a field here has no
     * effect until httpBody also writes it.
     */
    enum class CodingKeys(val stringValue: String) {
        loginId("login_id"),
        firstName("first_name"),
        lastName("last_name"),
        firstNameKana("first_name_kana"),
        lastNameKana("last_name_kana"),
        email("email"),
        birthday("birthday"),
        gender("gender"),
        phone("phone"),
        password("password"),
        pin("pin"),
        confirmCode("confirm_code"),
        cptpOccupationType("cptp_occupation_type"),
        occupationDetail("occupation_detail"),
        cptpPurposeType("cptp_purpose_type"),
        usagePurposeDetail("usage_purpose_detail"),
        deviceId("device_id");
    }
    override val path: String
        get() = "/api/v2/users/registration/email/confirm/cptp"
    /**
     * Overrides the default authorization with cltToken, the same kind that the other registration
     * email requests use.
     */
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.cltToken

    /**
     * Builds seventeen key=value pairs joined by &, in CodingKeys order, with each value
     * URL-encoded as UTF-8. For example, each kanji in a name becomes three %XX groups, and a
     * space in occupationDetail becomes +. The password and pin go into the body in the same
     * encoded form as every other field.
     */
    override fun httpBody(): String? {
        return "${CodingKeys.loginId.stringValue}=${URLEncoder.encode(loginId, "UTF-8")}&" +
            "${CodingKeys.firstName.stringValue}=${URLEncoder.encode(firstName, "UTF-8")}&" +
            "${CodingKeys.lastName.stringValue}=${URLEncoder.encode(lastName, "UTF-8")}&" +
            "${CodingKeys.firstNameKana.stringValue}=${URLEncoder.encode(firstNameKana, "UTF-8")}&" +
            "${CodingKeys.lastNameKana.stringValue}=${URLEncoder.encode(lastNameKana, "UTF-8")}&" +
            "${CodingKeys.email.stringValue}=${URLEncoder.encode(email, "UTF-8")}&" +
            "${CodingKeys.birthday.stringValue}=${URLEncoder.encode(birthday, "UTF-8")}&" +
            "${CodingKeys.gender.stringValue}=${URLEncoder.encode(gender, "UTF-8")}&" +
            "${CodingKeys.phone.stringValue}=${URLEncoder.encode(phone, "UTF-8")}&" +
            "${CodingKeys.password.stringValue}=${URLEncoder.encode(password, "UTF-8")}&" +
            "${CodingKeys.pin.stringValue}=${URLEncoder.encode(pin, "UTF-8")}&" +
            "${CodingKeys.confirmCode.stringValue}=${URLEncoder.encode(confirmCode, "UTF-8")}&" +
            "${CodingKeys.cptpOccupationType.stringValue}=${URLEncoder.encode(cptpOccupationType, "UTF-8")}&" +
            "${CodingKeys.occupationDetail.stringValue}=${URLEncoder.encode(occupationDetail, "UTF-8")}&" +
            "${CodingKeys.cptpPurposeType.stringValue}=${URLEncoder.encode(cptpPurposeType, "UTF-8")}&" +
            "${CodingKeys.usagePurposeDetail.stringValue}=${URLEncoder.encode(usagePurposeDetail, "UTF-8")}&" +
            "${CodingKeys.deviceId.stringValue}=${URLEncoder.encode(deviceId, "UTF-8")}"
    }

    /**
     * The reply body is parsed into this class, unlike the other registration email calls, which
     * expect VoidResponse.
     */
    override fun responseType(): Class<EmailConfirmIndividualIdResponse> {
        return EmailConfirmIndividualIdResponse::class.java
    }
}
