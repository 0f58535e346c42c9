/*
 * Builds a PUT to the link-info endpoint that sends a policy type and a session id as a form-style
 * body. The reply is read as VoidResponse, so the caller gets no payload back.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.dalsaLio

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class UpdateDalsaLioInfoRequest(val policyType: PolicyType, val sessionId: String) :
    ApiRequest<VoidResponse> {
    override val path: String
        get() = "/api/v2/users/self/threat_metrix/link_info"

    override val method: BankPay.Method
        get() = BankPay.Method.put

    /**
     * Keys come from CodingKeys and the policy from rawValue, so AccountRegistration with session
     * abc gives policy_type=account_registration&session_id=abc.
     */
    override fun httpBody(): String = "${CodingKeys.policyType.stringValue}=${policyType.rawValue}&" +
            "${CodingKeys.sessionId.stringValue}=$sessionId"

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class PolicyType(val rawValue: String) {
        AccountRegistration("account_registration")
    }

    internal enum class CodingKeys(val stringValue: String) {
        policyType("policy_type"),
        sessionId("session_id")
    }
}
