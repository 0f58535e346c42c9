/*
 * Describes a PUT that sets overuse limits under phone-code verification, building the body from
 * whichever of its five optional fields are non-null. httpBody adds pairs in a fixed order
 * (verification code, daily limit, monthly limit, pin, session id) and writes '&' only between
 * pairs, so the caller may send any subset. sessionId defaults to null and is then omitted.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.SettingOverUseResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class SettingOverUseRequest(
    val verificationCode: String?,
    val dailyLimitAmount: Long?,
    val monthlyLimitAmount: Long?,
    val pin: String?,
    val sessionId: String? = null
) : ApiRequest<SettingOverUseResponse> {
    override val path: String get() = "/api/jpps/phone_auth_code/setting/overuse"
    override val method: BankPay.Method get() = BankPay.Method.put
    override fun httpBody(): String {
        // Values are inserted raw, without URL encoding.
        var body = if (verificationCode == null) "" else "${CodingKeys.verificationCode.stringValue}=${verificationCode}"
        if(dailyLimitAmount != null){
            // A separator is needed only after an earlier pair, so testing body for emptiness
            // avoids a leading '&'.
            body += if(body == "") "" else "&"
            body += "${CodingKeys.dailyLimitAmount.stringValue}=${dailyLimitAmount}"
        }
        if(monthlyLimitAmount != null){
            body += if(body == "") "" else "&"
            body += "${CodingKeys.monthlyLimitAmount.stringValue}=${monthlyLimitAmount}"
        }
        if(pin != null){
            body += if(body == "") "" else "&"
            body += "${CodingKeys.pin.stringValue}=${pin}"
        }
        if(sessionId != null){
            body += if(body == "") "" else "&"
            body += "${CodingKeys.sessionId.stringValue}=${sessionId}"
        }
        // With every field null the body is empty; daily 5000 and pin "1234" alone give
        // daily_limit_amount=5000&pin=1234.
        return body
    }

    override fun responseType(): Class<SettingOverUseResponse> = SettingOverUseResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        verificationCode("verification_code"),
        dailyLimitAmount("daily_limit_amount"),
        monthlyLimitAmount("monthly_limit_amount"),
        pin("pin"),
        sessionId("session_id")
    }

}
