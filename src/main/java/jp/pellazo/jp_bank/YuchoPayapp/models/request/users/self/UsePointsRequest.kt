/*
 * Builds a PUT request to /api/v2/users/self/use_points that sends a point amount and expects a
 * UsePointsResponse. Authorization, cancellation and query items use the ApiRequest defaults.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UsePointsResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class UsePointsRequest(
    val usePoint: Int
) : ApiRequest<UsePointsResponse> {
    enum class CodingKeys(val stringValue: String)
    {
        usePoint("use_point");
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
        return "/api/v2/users/self/use_points"
    }

    /**
     * The Int is written as-is without URL encoding because its decimal form needs none. A
     * usePoint of 150 gives use_point=150, and a negative value keeps its minus sign.
     */
    override fun httpBody(): String {
        return "${CodingKeys.usePoint.stringValue}=$usePoint"
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<UsePointsResponse> {
        return UsePointsResponse::class.java
    }
}
