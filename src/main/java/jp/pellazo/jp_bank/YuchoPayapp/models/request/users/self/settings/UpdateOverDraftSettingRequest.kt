/*
 * Sends a PUT that switches account overdraft on or off. An optional PIN travels with the flag in
 * a form-style body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class UpdateOverDraftSettingRequest (
    val accountOverdraft: Boolean,
    val pin: String?
) : ApiRequest<VoidResponse> {

    // APIのパス
    override val path: String
        get() = "/api/v2/users/self/settings/account_overdraft/pin"

    // リクエストメソッド
    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        accountOverdraft("account_overdraft"),
        pin("pin");
    }

    override fun httpBody(): String? {
        // account_overdraft is always written first. pin follows after an ampersand only when
        // non-null, so false without a PIN gives account_overdraft=false, and true with 1234 gives
        // account_overdraft=true&pin=1234.
        var body = CodingKeys.accountOverdraft.stringValue + "=" + accountOverdraft
        pin?.let {
            body += "&"
            body += CodingKeys.pin.stringValue + "=" + pin
        }
        return body
    }
}
