/*
 * Describes a GET of the user's top data and reads the reply as TopResponse. It takes no
 * constructor arguments, so every instance requests the same path.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.top

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top.TopResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class TopRequest : ApiRequest<TopResponse> {
    override val path: String
        get() = "/api/v2/users/self/top"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType(): Class<TopResponse> = TopResponse::class.java
}
