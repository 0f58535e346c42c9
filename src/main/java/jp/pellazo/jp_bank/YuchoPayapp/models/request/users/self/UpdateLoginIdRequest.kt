/*
 * Sends a PUT whose form body holds a pin and a new login id, and decodes the reply as
 * VoidResponse. The login id may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

data class UpdateLoginIdRequest(
        val loginId: String?,
        val pin: String) : ApiRequest<VoidResponse> {

    /**
     * 連携IDの変更
     * PUT
     */

    enum class CodingKeys(val stringValue: String) {
        changeLoginId("change_login_id"),
        pin("pin"),
    }

    override val path = "/api/v2/users/self/loginid/pin"
    override val method = BankPay.Method.put
    /**
     * The pin comes first, and a null loginId is sent as an empty value, so pin "1234" with no id
     * gives "pin=1234&change_login_id=". Both values are URL-encoded.
     */
    override fun httpBody(): String = "${CodingKeys.pin.stringValue}=${URLEncoder.encode(pin, "UTF-8")}&${CodingKeys.changeLoginId.stringValue}=${URLEncoder.encode(loginId.orEmpty(), "UTF-8")}"
    override fun responseType() = VoidResponse::class.java
}
