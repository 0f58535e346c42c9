/*
 * Describes a parameterless GET of the cashout amounts path whose reply is read as
 * CashoutStatusResponse; since nothing varies per call, one instance can be reused.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.cashout

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout.CashoutStatusResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.f

class CashoutStatusRequest : f<CashoutStatusResponse> {

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override val authorization: BankPay.Authorization
        get() = super.authorization

    override val path: String
        get() = "/api/v2/cashout/amounts"

    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    /**
     * Matches the type argument of f<CashoutStatusResponse>, so both name the same reply type.
     */
    override fun responseType(): Class<CashoutStatusResponse> {
        return CashoutStatusResponse::class.java
    }
}
