package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class EmailRequest(
    val userId: String?,
    val loginId: String?,
    val email: String
) : ApiRequest<VoidResponse> {
    /**
     * Authenticated with cltToken, like the other registration requests.
     */
    override val path: String
        get() = "/api/v2/users/registration/email"
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.cltToken

    /**
     * Wire names used by httpBody.
     */
    enum class CodingKeys(val stringValue: String) {
        userId("user_id"),
        loginId("login_id"),
        email("email")
    }

    /**
     * The body always holds three pairs in the order user_id, login_id, email. The two nullable
     * ids are written as an empty value when null.
     */
    override fun httpBody(): String? {
        return "${CodingKeys.userId.stringValue}=${URLEncoder.encode(userId ?: "", "UTF-8")}&${CodingKeys.loginId.stringValue}=${URLEncoder.encode(loginId ?: "", "UTF-8")}&${CodingKeys.email.stringValue}=${URLEncoder.encode(email, "UTF-8")}"
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }
}
