/*
 * Builds a form-encoded POST to the crash-log endpoint that carries five fields supplied by the
 * caller. httpBody joins each CodingKeys wire name with its URL-encoded value, in a fixed order
 * and separated by "&". Authorization, query items and cancel fall through to the ApiRequest
 * defaults.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.other

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

class CrashLogsRequest(val accessType: String,
                       val accessToken: String,
                       val maker: String,
                       val model: String,
                       val message: String)
    : ApiRequest<VoidResponse> {
    override val authorization: BankPay.Authorization
        get() = super.authorization
    override val path: String
        get() = "/api/v2/crash_logs"

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }

    /**
     * Each value passes through URLEncoder with UTF-8, so a message such as "a b&c" is sent as
     * "message=a+b%26c" and cannot split into extra pairs.
     */
    override fun httpBody(): String {
        return "${CodingKeys.accessType.stringValue}=${URLEncoder.encode(accessType, "UTF-8")}&" +
                "${CodingKeys.accessToken.stringValue}=${URLEncoder.encode(accessToken, "UTF-8")}&" +
                "${CodingKeys.maker.stringValue}=${URLEncoder.encode(maker, "UTF-8")}&" +
                "${CodingKeys.model.stringValue}=${URLEncoder.encode(model, "UTF-8")}&" +
                "${CodingKeys.message.stringValue}=${URLEncoder.encode(message, "UTF-8")}"
    }

    override fun cancel() {
        super.cancel()
    }

    /**
     * Maps each property to the snake_case field name written into the body; renaming an entry
     * changes what the server receives.
     */
    enum class CodingKeys(val stringValue: String) {
        accessType("access_type"),
        accessToken("access_token"),
        maker("maker"),
        model("model"),
        message("message")
    }
}
