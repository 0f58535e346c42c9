/*
 * Posts a phone authentication code under the client token to the login-id inquiry endpoint. The
 * optional auth number and transaction code are added to the form body only when they are present.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.LoginIdPhoneAuthResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class LoginIdPhoneAuthRequest(val authNo: String?,
                              val authCode: String,
                              val phoneAuthTranCode: String?) : ApiRequest<LoginIdPhoneAuthResponse> {

    enum class CodingKeys(val stringValue: String) {
        authNo("auth_no"),
        authCode("auth_code"),
        phoneAuthTranCode("phone_auth_tran_code"),
    }

    override val path = "/api/v2/users/self/loginid/inquiry/phone_auth_code"
    override val method = BankPay.Method.post
    override val authorization = BankPay.Authorization.cltToken
    /**
     * auth_code always comes first, and each nullable field adds its pair only when it is
     * non-null, so authCode "123" with authNo null and phoneAuthTranCode "T1" yields
     * "auth_code=123&phone_auth_tran_code=T1".
     */
    override fun httpBody(): String =
            "${CodingKeys.authCode.stringValue}=${this.authCode}" +
            (this.authNo?.let { "&${CodingKeys.authNo.stringValue}=${it}" }.orEmpty()) +
            (this.phoneAuthTranCode?.let { "&${CodingKeys.phoneAuthTranCode.stringValue}=${it}" }.orEmpty())

    override fun responseType() = LoginIdPhoneAuthResponse::class.java
}
