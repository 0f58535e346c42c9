/*
 * Describes a PUT that updates daily and monthly usage limits after FIDO authentication, with the
 * reply read as VoidResponse. httpBody joins whichever of reception number, daily limit, monthly
 * limit and session id are non-null, in that order, writing '&' only between pairs.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class UpdateUsageLimitFidoRequest(
    val receptionNumber: Long?,
    val dailyLimitAmount: Long?,
    val monthlyLimitAmount: Long?,
    val sessionId: String?
) : ApiRequest<VoidResponse> {
    override val path: String get() = "/api/jpps/fido_auth/setting/overuse"
    override val method: BankPay.Method get() = BankPay.Method.put
    override fun httpBody(): String {
        var body = if (receptionNumber == null) "" else "${CodingKeys.receptionNumber.stringValue}=${receptionNumber}"
        if(dailyLimitAmount != null){
            // The first present field gets no '&'; every later present field is prefixed with one.
            body += if(body == "") "" else "&"
            body += "${CodingKeys.dailyLimitAmount.stringValue}=${dailyLimitAmount}"
        }
        if(monthlyLimitAmount != null){
            body += if(body == "") "" else "&"
            body += "${CodingKeys.monthlyLimitAmount.stringValue}=${monthlyLimitAmount}"
        }
        if(sessionId != null){
            body += if(body == "") "" else "&"
            body += "${CodingKeys.sessionId.stringValue}=${sessionId}"
        }
        // With receptionNumber null, daily 1000 and session "s1", the result is
        // daily_limit_amount=1000&session_id=s1. If all four fields are null, the body is empty.
        return body
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        receptionNumber("reception_number"),
        dailyLimitAmount("daily_limit_amount"),
        monthlyLimitAmount("monthly_limit_amount"),
        sessionId("session_id")
    }

}
