/*
 * Carries a push token and a push id to the push_token endpoint as a form body, and parses the
 * reply as PushTokenResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.PushTokenResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class PushTokenRequest(
        val pushToken: String,
        val pushId: String) : ApiRequest<PushTokenResponse> {
    /**
     * プッシュ通知設定の登録状態の更新
     */

    enum class CodingKeys(val stringValue: String) {
        pushToken("push_token"),
        pushId("push_id")
    }

    override val path = "/api/v2/users/self/push_token"
    /**
     * The values are put in as they are and joined in a fixed order, so pushToken "t1" and pushId
     * "p1" give "push_token=t1&push_id=p1".
     */
    override fun httpBody(): String = "${CodingKeys.pushToken.stringValue}=$pushToken&${CodingKeys.pushId.stringValue}=$pushId"
    override fun responseType() = PushTokenResponse::class.java
}
