/*
 * Describes a GET call for a one-time code, fixed to the direct_bank code type, whose reply is
 * read as a SystemOnetimeCodeResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.system

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemOnetimeCodeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class SystemOnetimeCodeRequest: ApiRequest<SystemOnetimeCodeResponse> {
    override val path: String
        get() = "/api/v2/system/onetime_code"
    /**
     * The query always carries the single pair code_type=direct_bank, because no constructor input
     * can change it.
     */
    override fun queryItems(): Map<String, String> {
        return mapOf("code_type" to "direct_bank")
    }
    override val method: BankPay.Method
        get() = BankPay.Method.get
    override fun responseType(): Class<SystemOnetimeCodeResponse> {
        return SystemOnetimeCodeResponse::class.java
    }
}
