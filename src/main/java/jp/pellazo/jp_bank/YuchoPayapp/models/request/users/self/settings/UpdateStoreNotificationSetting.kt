/*
 * Describes a PUT that switches notices on or off for one store. The store id goes in the path,
 * only the flag goes in the body, and the reply is read as VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class UpdateStoreNotificationSetting(
    val storeId: String,
    val acceptNotice: Boolean
) : ApiRequest<VoidResponse> {
    override val path: String
        get() = "/api/v2/users/self/settings/notice/$storeId"

    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun httpBody(): String {
        // A Boolean renders as true or false, so the body is accept_notice=true or
        // accept_notice=false.
        return "${CodingKeys.acceptNotice.stringValue}=$acceptNotice"
    }

    override fun responseType(): Class<VoidResponse> = VoidResponse::class.java

    internal enum class CodingKeys(val stringValue: String) {
        storeId("store_id"),
        acceptNotice("accept_notice")
    }
}
