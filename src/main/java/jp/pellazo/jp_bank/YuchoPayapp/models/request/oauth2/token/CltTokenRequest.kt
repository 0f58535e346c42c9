/*
 * Requests a token from the oauth2 token endpoint, sending the grant type, client credentials and
 * device identity as an ampersand-joined form body. The reply is decoded as CltTokenResponse.
 * Because this is a data class, two requests holding the same five values compare equal.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.oauth2.token

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.oauth2.token.CltTokenResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class CltTokenRequest(
    val grantType: String,
    val clientId: String,
    val clientSecret: String,
    val deviceId: String,
    val deviceName: String
): ApiRequest<CltTokenResponse> {

    override fun cancel() = super.cancel()
    /**
     * Sent with authorization none, whereas the jpps requests use cltToken. The method is the
     * ApiRequest default.
     */
    override val authorization = BankPay.Authorization.none
    override val method: BankPay.Method get() = super.method
    override val path = "api/v2/oauth2/token"
    /**
     * Every field is required, and each value passes through urlEncodeKeepSymbols. The result
     * reads grant_type=…&client_id=…&client_secret=…&device_id=…&device_name=…, with no trailing
     * ampersand.
     */
    override fun httpBody(): String = "${CodingKeys.grantType.stringValue}=${grantType.urlEncodeKeepSymbols()}&" +
                                 "${CodingKeys.clientId.stringValue}=${clientId.urlEncodeKeepSymbols()}&" +
                                 "${CodingKeys.clientSecret.stringValue}=${clientSecret.urlEncodeKeepSymbols()}&" +
                                 "${CodingKeys.deviceId.stringValue}=${deviceId.urlEncodeKeepSymbols()}&" +
                                 "${CodingKeys.deviceName.stringValue}=${deviceName.urlEncodeKeepSymbols()}"
    override fun queryItems() = super.queryItems()
    override fun responseType() = CltTokenResponse::class.java

    /**
     * stringValue holds the form key sent for each field. The order of the pairs follows httpBody,
     * not this enum.
     */
    enum class CodingKeys(val stringValue: String) {
        grantType("grant_type"),
        clientId("client_id"),
        clientSecret("client_secret"),
        deviceId("device_id"),
        deviceName("device_name")
    }

}
