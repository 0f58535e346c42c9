/*
 * Sends a PUT that sets the daily cash-out limit. The PIN and the amount go in a key=value body,
 * and the reply is treated as a VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest as BankPayRequest

data class CashOutLimitUpdateRequest (
    val pin: String?,
    val dailyLimitAmount: Int
) :
    BankPayRequest<VoidResponse> {
    override val method: BankPay.Method
        get() = BankPay.Method.put
    override val path: String
        get() = "/api/v2/users/self/settings/" +
                "cashout_limit/pin"

    /**
     * For pin "1234" and amount 50000, the body is "pin=1234&daily_limit_amount=50000". A null pin
     * is written as "pin=null".
     */
    override fun httpBody(): String? =
        CodingKeys.pin.stringValue + "=${pin}&" + CodingKeys.dailyLimitAmount.stringValue + "=${dailyLimitAmount}"

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    /**
     * Maps each field to the key name used in the body.
     */
    enum class CodingKeys(val stringValue: String) {
        pin("pin"),
        dailyLimitAmount("daily_limit_amount")
    }
}
