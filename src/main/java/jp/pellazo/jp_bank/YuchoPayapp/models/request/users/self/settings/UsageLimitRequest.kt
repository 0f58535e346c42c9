/*
 * Describes a GET of the user's usage-limit settings. It uses the same overuse path that
 * UpdateUsageLimitRequest writes to with an id appended, and reads the reply as
 * UsageLimitResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.UsageLimitResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class UsageLimitRequest : ApiRequest<UsageLimitResponse> {
    override val path: String
        get() = "/api/v2/users/self/settings/overuse"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType(): Class<UsageLimitResponse> = UsageLimitResponse::class.java
}
