/*
 * Describes a GET for a single inbox notice, chosen by putting noticeId in as the last path
 * segment, so id 42 targets /api/v2/users/self/inboxes/42. Query, body, authorization and
 * cancellation keep the ApiRequest defaults, and the reply is typed as DetailNoticeResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.inboxes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.DetailNoticeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

// /api/v2/users/self/inboxes/{id}
//通知詳細
//Request
class DetailNoticeRequest(
    val noticeId: String): ApiRequest<DetailNoticeResponse> {
    //Providing Values to Method
    override val method: BankPay.Method
        get() = BankPay.Method.get
    override val authorization: BankPay.Authorization
        get() = super.authorization

    /**
     * No query items are added here, so the notice is selected only through the path.
     */
    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }
    //Providing Values to Path
    override val path: String
        get()= "/api/v2/users/self/inboxes/${noticeId}"
    //Request
    override fun httpBody(): String? {
        return super.httpBody()
    }
    override fun cancel() {
        return super.cancel()
    }

    override fun responseType(): Class<DetailNoticeResponse> = DetailNoticeResponse::class.java
}
