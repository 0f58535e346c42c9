/*
 * Fetches the current cash-out limit with a GET and decodes the reply as CashoutLimitResponse. It
 * takes no parameters, so every instance builds the same request.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.CashoutLimitResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest as BankPayRequest

class CashoutLimitRequest : BankPayRequest<CashoutLimitResponse> {
    override val method: BankPay.Method get() = BankPay.Method.get
    /**
     * This is the update request's path without the trailing /pin segment.
     */
    override val path: String get() = "/api/v2/users/self/settings/cashout_limit"

    override fun responseType(): Class<CashoutLimitResponse> {
        return CashoutLimitResponse::class.java
    }
}
