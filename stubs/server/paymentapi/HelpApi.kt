package paymentapi

import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import java.net.URLDecoder

/**
 * Inquiries sent from the help menu (and limit applications, which go the same way), kept in
 * state.data "contacts" (user_id, content); and leaving: the user is marked "leaved", with the
 * reason, and every session of theirs ends (SessionApi refuses their login from then on).
 */
object HelpApi {
    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("POST", "/api/v2/systemconfig/contact") { call ->
            val user = call.user()
            // The app URL-encodes the text before the form encoding.
            val content = try {
                URLDecoder.decode(call.form("content"), "UTF-8")
            } catch (e: IllegalArgumentException) {
                call.form("content")
            }
            if (content.isBlank()) {
                throw ApiError(400, "invalid_parameter", "content").parameter("content").detail("お問い合わせ内容を入力してください")
            }
            state.list("contacts")
            state.data.getJSONArray("contacts").put(JSONObject().put("user_id", user.getString("user_id")).put("content", content))
            null
        }
        api.route("PUT", "/api/v2/users/self/status/leaved") { call ->
            val user = call.user()
            if (call.form("leaved_detail_code").isEmpty()) {
                throw ApiError(400, "invalid_parameter", "leaved_detail_code").parameter("leaved_detail_code").detail("退会理由を選択してください")
            }
            user.put("user_status", "leaved")
                .put("leaved_detail_code", call.form("leaved_detail_code"))
                .put("leaved_detail", call.form("leaved_detail"))
            state.sessions.values.removeAll { it.user === user }
            null
        }
    }
}
