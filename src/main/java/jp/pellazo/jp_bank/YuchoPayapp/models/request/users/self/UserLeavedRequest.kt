/*
 * Builds a PUT request to /api/v2/users/self/status/leaved that carries a detail code and a detail
 * text as a form body and is answered with a VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

class UserLeavedRequest(val leavedDetailCode: String, val leavedDetail: String) : ApiRequest<VoidResponse> {
    enum class CodingKeys(val stringValue: String)
    {
        leavedDetailCode("leaved_detail_code"),
        leavedDetail("leaved_detail");
    }

    override fun cancel() {
        super.cancel()
    }

    override val authorization: BankPay.Authorization get() {
        return super.authorization
    }

    override val method: BankPay.Method get() {
        return BankPay.Method.put
    }

    override val path: String get() {
        return "/api/v2/users/self/status/leaved"
    }

    /**
     * Both values are required and are URL-encoded in UTF-8, so the body always has exactly two
     * pairs joined by one '&'. An '&' or '=' inside a value is escaped and cannot split a field.
     * Example: code "01" and detail "a&b" give leaved_detail_code=01&leaved_detail=a%26b.
     */
    override fun httpBody(): String? {
        return "${CodingKeys.leavedDetailCode.stringValue}=${URLEncoder.encode(leavedDetailCode, "UTF-8")}&${CodingKeys.leavedDetail.stringValue}=${URLEncoder.encode(leavedDetail, "UTF-8")}"
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }
}
