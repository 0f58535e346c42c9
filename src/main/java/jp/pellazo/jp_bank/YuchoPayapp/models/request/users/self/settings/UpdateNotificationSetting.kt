/*
 * Sends a PUT to the notice setting path that turns notifications on or off. The single flag is
 * the whole body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class UpdateNotificationSetting(
    val acceptNotice: Boolean
) : ApiRequest<VoidResponse> {

    // APIのパス
    override val path: String
        get() = "/api/v2/users/self/settings/notice"

    // リクエストメソッド
    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        acceptNotice("accept_notice");
    }

    override fun httpBody(): String? {
        // The Boolean is written with its toString, so the body is exactly accept_notice=true or
        // accept_notice=false.
        return CodingKeys.acceptNotice.stringValue + "=" + acceptNotice
    }
}
