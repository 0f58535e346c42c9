/*
 * Tokens come from state.issue: the client_credentials grant gets one with no user, the password
 * grant one tied to the user found by login ID, and token() wraps either in an OAuth-style answer
 * whose expires_in is State.TOKEN_SECONDS. A change_device_code, when sent, must equal the user's
 * stored one, which is then removed, so it works for one login. The PIN route moves a session's
 * expiresAt TOKEN_SECONDS ahead, and the /users/self routes other than authentication reach the
 * user through call.user().
 */
package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data

/** Start, login and session: tokens, login, the user's own record, device, push token, crash logs. */
object SessionApi {
    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("POST", "/api/v2/oauth2/token") { call ->
            if (call.form("grant_type") != "client_credentials") {
                throw ApiError(400, "unsupported_grant_type", call.form("grant_type"))
            }
            token(state.issue(null))
        }
        api.route("POST", "/api/v2/authentication") { call ->
            if (call.form("grant_type") != "password") {
                throw ApiError(400, "unsupported_grant_type", call.form("grant_type"))
            }
            val user = state.userByLoginId(call.form("username"))
            if (user == null || user.optString("user_status") == "leaved" || user.getString("password") != call.form("password")) {
                throw ApiError(400, "incorrect_password", "the login ID or password is wrong")
            }
            val changeDeviceCode = call.form("change_device_code")
            if (changeDeviceCode.isNotEmpty()) {
                if (changeDeviceCode != user.optString("change_device_code")) {
                    throw ApiError(400, "incorrect_parameter", "the change device code is wrong").parameter("change_device_code")
                }
                user.remove("change_device_code")
            }
            user.put("device_id", call.form("device_id"))
            token(state.issue(user)).put("refresh_token", state.newId())
        }
        // The PIN screen unlocks or logs out of an expired session, so an expired token is accepted by both.
        api.route("DELETE", "/api/v2/users/self/authentication") { call ->
            state.sessions.remove(call.bearer ?: "")?.user ?: throw ApiError(401, "invalid_access_token", "no valid token")
            null
        }
        api.route("POST", "/api/v2/users/self/authentication/pin") { call ->
            val session = state.sessions[call.bearer ?: ""]
            val user = session?.user ?: throw ApiError(401, "invalid_access_token", "no valid token")
            if (user.optString("user_status") == "leaved") throw ApiError(401, "invalid_access_token", "the account is closed")
            state.checkPin(user, call.form("pin"))
            session.expiresAt = System.currentTimeMillis() + State.TOKEN_SECONDS * 1000
            null
        }
        api.route("GET", "/api/v2/users/self") { call -> data(profile(call.user())) }
        api.route("PUT", "/api/v2/users/self") { call ->
            val user = call.user()
            // The app sends the PIN only with a new phone number.
            call.form["pin"]?.let { state.checkPin(user, it) }
            for (key in listOf("first_name", "last_name", "first_name_kana", "last_name_kana", "gender", "phone", "birthday", "email")) {
                call.form[key]?.let { user.put(key, it) }
            }
            null
        }
        api.route("POST", "/api/v2/users/self/device") { call ->
            call.user().put("device_id", call.form("device_id")).put("device_name", call.form("device_name"))
            null
        }
        api.route("PUT", "/api/v2/users/self/popinfoid") { call ->
            call.user().put("popinfo_id", call.form("p_id"))
            null
        }
        api.route("POST", "/api/v2/users/self/push_token") { call ->
            val user = call.user().put("push_token", call.form("push_token"))
            JSONObject().put("date", JSONObject().put("push_token", call.form("push_token")).put("push_it", user.getString("user_id")))
        }
        api.route("GET", "/api/v2/users/self/settings/direct_bank") { call ->
            val user = call.user()
            if (!user.has("bank_account")) {
                throw ApiError(400, "failed", "no bank account is linked").parameter("user_bank_account")
            }
            data(JSONObject()
                .put("daily_limit_amount", user.getJSONObject("limits").getInt("daily"))
                .put("paid_notice_received", user.optBoolean("paid_notice_received", true))
                .put("auth_for_publish_cpm_code", user.optBoolean("pin_before_code", true)))
        }
        api.route("GET", "/api/v2/users/self/top") { call ->
            val user = call.user()
            val unread = state.list("notices").count { !State.contains(it.optJSONArray("read_by"), user.getString("user_id")) }
            data(JSONObject()
                .put("top_message", "")
                .put("user_name", user.getString("last_name") + " " + user.getString("first_name"))
                .put("banner", JSONArray())
                .put("unread_notice_count", unread)
                .put("pending_count", 0))
        }
        api.route("POST", "/api/v2/crash_logs") { call ->
            state.clientSession(call.form("access_token"))
            state.crashLogs.add(JSONObject(call.form))
            null
        }
    }

    fun token(session: State.Session): JSONObject = JSONObject()
        .put("access_token", session.token)
        .put("token_type", "Bearer")
        .put("expires_in", State.TOKEN_SECONDS)
        .put("scope", "regular_consumer")

    fun profile(user: JSONObject): JSONObject {
        val profile = JSONObject()
        for (key in listOf("user_id", "first_name", "last_name", "first_name_kana", "last_name_kana", "user_status", "email", "birthday", "gender", "phone")) {
            profile.put(key, user.opt(key))
        }
        return profile.put("app_domain", "jpps").put("card_registered", false).put("direct_bank_registered", user.has("bank_account"))
    }
}
