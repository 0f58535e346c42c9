/*
 * Builds the form-encoded POST to the authentication endpoint and gives the caller, through
 * ApiRequest, its path, method and response class. httpBody joins eight fixed fields with the keys
 * from CodingKeys and UTF-8 URL-encodes each value. It adds change_device_code only when that
 * value is non-empty.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.AuthenticationResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

class AuthenticationRequest(
    val grantType: String,
    val username: String,
    val password: String,
    val scope: String,
    val clientId: String,
    val clientSecret: String,
    val deviceId: String,
    val deviceName: String,
    val changeDeviceCode: String
) : ApiRequest<AuthenticationResponse> {
    override val path: String get() = "/api/v2/authentication"
    override val method: BankPay.Method get() = BankPay.Method.post
    override fun httpBody(): String {
        // The pairs are joined in a fixed order. URLEncoder turns a space into '+' and '&' into
        // '%26', so a value cannot split or add a pair.
        var body =
            "${CodingKeys.grantType.stringValue}=${URLEncoder.encode(grantType, "UTF-8")}&${CodingKeys.username.stringValue}=${URLEncoder.encode(username, "UTF-8")}&${CodingKeys.password.stringValue}=${URLEncoder.encode(password, "UTF-8")}&${CodingKeys.scope.stringValue}=${URLEncoder.encode(scope, "UTF-8")}&${CodingKeys.clientId.stringValue}=${URLEncoder.encode(clientId, "UTF-8")}&${CodingKeys.clientSecret.stringValue}=${URLEncoder.encode(clientSecret, "UTF-8")}&${CodingKeys.deviceId.stringValue}=${URLEncoder.encode(deviceId, "UTF-8")}&${CodingKeys.deviceName.stringValue}=${URLEncoder.encode(deviceName, "UTF-8")}"
        //変更後デバイスコードがある場合のみ
        if (changeDeviceCode != "") {
            // An empty code leaves the key out entirely rather than sending an empty value; e.g.
            // "abc" appends "&change_device_code=abc".
            body += "&${CodingKeys.changeDeviceCode.stringValue}=${URLEncoder.encode(changeDeviceCode, "UTF-8")}"
        }
        return body
    }

    override fun responseType(): Class<AuthenticationResponse> = AuthenticationResponse::class.java

    /**
     * Each entry maps a property to its wire key, so changing a string changes which field the
     * server receives.
     */
    enum class CodingKeys(val stringValue: String) {
        grantType("grant_type"),
        username("username"),
        password("password"),
        scope("scope"),
        clientId("client_id"),
        clientSecret("client_secret"),
        deviceId("device_id"),
        deviceName("device_name"),
        changeDeviceCode("change_device_code")

    }

}
