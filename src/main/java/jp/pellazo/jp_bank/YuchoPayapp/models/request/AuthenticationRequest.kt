package jp.pellazo.jp_bank.YuchoPayapp.models.request

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.AuthenticationResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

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
        // Builds a form-style body of key=value pairs joined by "&", in CodingKeys order. All
        // eight pairs are always sent; an empty field is sent as "key=".
        var body =
            "${CodingKeys.grantType.stringValue}=${grantType}&${CodingKeys.username.stringValue}=${username}&${CodingKeys.password.stringValue}=${password}&${CodingKeys.scope.stringValue}=${scope}&${CodingKeys.clientId.stringValue}=${clientId}&${CodingKeys.clientSecret.stringValue}=${clientSecret}&${CodingKeys.deviceId.stringValue}=${deviceId}&${CodingKeys.deviceName.stringValue}=${deviceName}"
        //変更後デバイスコードがある場合のみ
        if (changeDeviceCode != "") {
            // Appended last, after device_name. Any value other than the empty string adds the
            // pair, including one that is only spaces.
            body += "&${CodingKeys.changeDeviceCode.stringValue}=${changeDeviceCode}"
        }
        return body
    }

    override fun responseType(): Class<AuthenticationResponse> = AuthenticationResponse::class.java

    /**
     * These are the wire names that httpBody reads. Renaming a stringValue changes the key the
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
