/*
 * Builds a PUT request to /api/v2/users/self that sends profile fields as a form-encoded body and
 * expects a VoidResponse. Cancellation, authorization and query items fall through to the
 * ApiRequest defaults, so only the method, path, body and response type are set here.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class UpdateUserInformationRequest(
    val lastName: String?,
    val firstName: String?,
    val lastNameKana: String?,
    val firstNameKana: String?,
    val gender: String?,
    val phone: String,
    val birthday: String?,
    val pin: String?
) : ApiRequest<VoidResponse> {

    /**
     * Maps each property to its wire key. httpBody reads stringValue from these entries, so
     * renaming a key changes the request sent.
     */
    enum class CodingKeys(val stringValue: String)
    {
        firstName("first_name"),
        lastName("last_name"),
        firstNameKana("first_name_kana"),
        lastNameKana("last_name_kana"),
        gender("gender"),
        phone("phone"),
        birthday("birthday"),
        pin("pin");
    }

    override fun cancel() {
        super.cancel()
    }

    override val authorization: BankPay.Authorization get() {
        return super.authorization
    }

    override val method: BankPay.Method get() {
        return BankPay.Method.put
    }

    override val path: String get() {
        return "/api/v2/users/self"
    }

    /**
     * Null optional fields are left out entirely. Each field before phone ends with '&' and each
     * field after it starts with one, so the non-null phone holds the joins together and the body
     * never starts or ends with '&'. Keys are written in the order used here, not the constructor
     * order. Example: firstName "Taro Y", phone "0901" and the rest null gives
     * first_name=Taro+Y&phone=0901.
     */
    override fun httpBody(): String {
        val body = (firstName?.let { "${CodingKeys.firstName.stringValue}=${URLEncoder.encode(it, "UTF-8")}&" } ?: "") +
                (lastName?.let { "${CodingKeys.lastName.stringValue}=${URLEncoder.encode(it, "UTF-8")}&" } ?: "") +
                (firstNameKana?.let { "${CodingKeys.firstNameKana.stringValue}=${URLEncoder.encode(it, "UTF-8")}&" } ?: "") +
                (lastNameKana?.let { "${CodingKeys.lastNameKana.stringValue}=${URLEncoder.encode(it, "UTF-8")}&" } ?: "") +
                (gender?.let { "${CodingKeys.gender.stringValue}=${URLEncoder.encode(it, "UTF-8")}&" } ?: "") +
                "${CodingKeys.phone.stringValue}=${URLEncoder.encode(phone, "UTF-8")}" +
                (birthday?.let { "&${CodingKeys.birthday.stringValue}=${URLEncoder.encode(it, "UTF-8")}" } ?: "")
        // The pin field is added only when pin is non-null. Without a PIN, the body
        // has no pin key.
        return if(pin == null) body else "$body&${CodingKeys.pin.stringValue}=${URLEncoder.encode(pin, "UTF-8")}"
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }


}
