/*
 * Describes a GET with no parameters that reads the user's points balance and maps the reply onto
 * PointsBalanceResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PointsBalanceRequest : ApiRequest<PointsBalanceResponse> {

    override val path = "/api/v2/users/self/points/balance"
    override val method = BankPay.Method.get
    override fun responseType() = PointsBalanceResponse::class.java
}
