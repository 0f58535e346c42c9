/*
 * Sends a PUT that updates the direct bank setting: an optional PIN and an optional flag for
 * publishing a CPM code. Only the fields that are present go into the form-style body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class UpdateDirectBankRequest(
    val pin: String?,
    val authForPublishCpmCode: Boolean?
) : ApiRequest<VoidResponse> {

    // APIのパス
    override val path: String
        get() = "/api/v2/users/self/settings/direct_bank/pin"

    // リクエストメソッド
    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    enum class CodingKeys(val stringValue: String) {
        pin("pin"),
        authForPublishCpmCode("auth_for_publish_cpm_code");
    }

    override fun httpBody(): String? {
        // A field is written only when it is non-null, and an ampersand appears only between two
        // present fields. PIN 1234 with true gives pin=1234&auth_for_publish_cpm_code=true. Only
        // false gives auth_for_publish_cpm_code=false, and both null give an empty string. Values
        // are written as given.
        var body = pin?.let { CodingKeys.pin.stringValue + "=" + pin} ?: ""
        authForPublishCpmCode?.let {
            if (body != "") body += "&"
            body += CodingKeys.authForPublishCpmCode.stringValue + "=" + authForPublishCpmCode
        }
        return body
    }
}
