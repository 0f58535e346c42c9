/*
 * Sends a PUT to the current user's popinfoid path. The body carries the Popinfo SDK identifier,
 * read from the app root context at the moment httpBody is called, so it reflects whatever the SDK
 * holds at that time.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.popinfo

import jp.iridge.popinfo.sdk.Popinfo
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import app.context.rootContext

class PutPopinfoIdRequest : ApiRequest<VoidResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/users/self/popinfoid"

    override val method: BankPay.Method
        get() = BankPay.Method.put

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    /**
     * The body is built fresh on each call; the request object caches nothing.
     */
    override fun httpBody(): String {
        return "p_id=${Popinfo.getPopinfoId(rootContext)}"
    }

    override fun cancel() {
        super.cancel()
    }
}
