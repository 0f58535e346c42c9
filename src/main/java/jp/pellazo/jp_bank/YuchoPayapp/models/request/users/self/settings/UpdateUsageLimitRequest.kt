/*
 * Describes a PUT that sets daily and monthly usage limits under the id placed in the path. It
 * sends the PIN and both amounts as a form-style body and reads the reply as VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class UpdateUsageLimitRequest(
    val useId: String,
    val pin: String?,
    val dailyLimitAmount: Int,
    val monthlyLimitAmount: Int
) : ApiRequest<VoidResponse> {
    override val path: String
        get() = "/api/v2/users/self/settings/overuse/$useId"

    override val method: BankPay.Method
        get() = BankPay.Method.put

    /**
     * A null pin still sends its key with an empty value, so a null pin with limits 5000 and
     * 100000 gives pin=&daily_limit_amount=5000&monthly_limit_amount=100000.
     */
    override fun httpBody(): String = "${CodingKeys.pin.stringValue}=${pin ?: ""}&" +
            "${CodingKeys.dailyLimitAmount.stringValue}=$dailyLimitAmount&" +
            "${CodingKeys.monthlyLimitAmount.stringValue}=$monthlyLimitAmount"

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    internal enum class CodingKeys(val stringValue: String) {
        useId("user_id"),
        pin("pin"),
        dailyLimitAmount("daily_limit_amount"),
        monthlyLimitAmount("monthly_limit_amount")
    }
}
