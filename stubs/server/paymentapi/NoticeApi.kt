package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data

/**
 * The notices inbox: the shops' notices in state.data "notices" (seeded from NoticeApi.json), each
 * with "read_by", the user_ids that have opened it (SessionApi's users/self/top counts the unread
 * ones from it). Every user gets every notice; whether it was read is kept per user, and reading
 * a notice's detail marks it read for that user.
 */
object NoticeApi {
    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("GET", "/api/v2/users/self/inboxes") { call ->
            val userId = call.user().getString("user_id")
            val per = call.query("per").toIntOrNull()?.takeIf { it > 0 } ?: 30
            val page = call.query("page").toIntOrNull()?.takeIf { it > 0 } ?: 1
            val type = call.query("notice_type")
            val notices = state.list("notices")
                .filter { type.isEmpty() || it.getString("notice_type") == type }
                .sortedByDescending { it.getString("send_at") }
                .drop((page - 1) * per).take(per)
            data(JSONArray(notices.map { answer(it, userId) }))
        }
        api.route("GET", "/api/v2/users/self/inboxes/{x}") { call ->
            val userId = call.user().getString("user_id")
            val notice = state.list("notices").firstOrNull { it.getString("notice_id") == call.params[0] }
                ?: throw ApiError(404, "not_found", "notice_id").parameter("notice_id").detail("お知らせが見つかりません")
            val readBy = notice.optJSONArray("read_by") ?: JSONArray().also { notice.put("read_by", it) }
            if (!State.contains(readBy, userId)) readBy.put(userId)
            data(answer(notice, userId))
        }
    }

    /** A notice as the app reads it, with this user's read flag. */
    private fun answer(notice: JSONObject, userId: String): JSONObject {
        val item = JSONObject()
        for (key in listOf("notice_id", "send_at", "title", "content", "notice_type", "shop_id", "shop_name", "attached_image")) {
            item.put(key, notice.opt(key))
        }
        return item.put("read", State.contains(notice.optJSONArray("read_by"), userId))
    }
}
