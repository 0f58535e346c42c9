/*
 * Describes a GET request to /api/v2/users/self/use_state that has no parameters of its own and
 * whose reply is decoded as a UseStateResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UseStateResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class UseSateRequest: ApiRequest<UseStateResponse> {
    override fun cancel() {
        super.cancel()
    }

    override val authorization: BankPay.Authorization get() {
        return super.authorization
    }

    override val method: BankPay.Method get() {
        return BankPay.Method.get
    }

    override val path: String get() {
        return "/api/v2/users/self/use_state"
    }

    /**
     * The body and query items both defer to the ApiRequest defaults, so whatever those return is
     * what this GET sends.
     */
    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<UseStateResponse> {
        return UseStateResponse::class.java
    }
}
