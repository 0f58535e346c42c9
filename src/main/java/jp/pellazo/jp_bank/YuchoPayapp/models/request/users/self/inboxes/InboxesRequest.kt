/*
 * Describes a paged GET on the current user's inbox list, where page, per and noticeType become
 * query items and the reply is typed as InboxesResponse. Body, authorization and cancellation keep
 * the ApiRequest defaults.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.inboxes

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.InboxesResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

//お知らせ一覧
//Request
class InboxesRequest(
    val page: Int,
    val per: Int,
    val noticeType: List<String>): ApiRequest<InboxesResponse> {
    //Providing Values to Method
    override val method: BankPay.Method
        get() = BankPay.Method.get
    override val authorization: BankPay.Authorization
        get() = super.authorization

    //Providing Values to Path
    override val path: String
        get()= "/api/v2/users/self/inboxes"

    override fun queryItems(): Map<String, String> {
        // page and per are sent as decimal strings, e.g. page 2 and per 20 give page=2 and per=20;
        // with an empty noticeType list only these two entries are returned.
        val query = mutableMapOf("page" to "$page", "per" to "$per")
        noticeType.forEach { notice_type ->
            query += "notice_type" to notice_type
        }
        return query
    }

    //Request
    override fun httpBody(): String? {
        return super.httpBody()
    }

    override fun cancel() {
        return super.cancel()
    }

    override fun responseType(): Class<InboxesResponse> = InboxesResponse::class.java
}
