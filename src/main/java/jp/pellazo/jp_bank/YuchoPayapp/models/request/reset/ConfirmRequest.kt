package jp.pellazo.jp_bank.YuchoPayapp.models.request.reset

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

/**
 * Carries the same fields as CheckRequest plus password, posted to the confirm endpoint without
 * authorization.
 */
data class ConfirmRequest(
    val accessType: String,
    val loginId: String,
    val confirmCode: String,
    val password: String
) : ApiRequest<VoidResponse> {
    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.none

    override val path: String
        get() = "/api/v2/reset/confirm"

    override fun httpBody(): String {
        // Four pairs are joined with '&', and password comes last.
        return "${CodingKeys.accessType.stringValue}=${accessType}&${CodingKeys.loginId.stringValue}=${loginId}&" +
                "${CodingKeys.confirmCode.stringValue}=${confirmCode}&${CodingKeys.password.stringValue}=${password}"
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    /**
     * Wire names of the body fields; password keeps its name unchanged.
     */
    enum class CodingKeys(val stringValue: String) {
        accessType("access_type"),
        loginId("login_id"),
        confirmCode("confirm_code"),
        password("password")
    }
}
