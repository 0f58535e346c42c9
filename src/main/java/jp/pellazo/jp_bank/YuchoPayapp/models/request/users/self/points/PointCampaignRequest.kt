/*
 * Describes a parameterless GET of the user's point campaign resource, authorized by the user
 * token. The fixed path, method and authorization are read from the getters, and responseType
 * names PointCampaignResponse for the reply.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointCampaignResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PointCampaignRequest : ApiRequest<PointCampaignResponse> {

    override val path: String
        get() = "/api/v2/users/self/points/campaign"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.usrToken

    override fun responseType(): Class<PointCampaignResponse> = PointCampaignResponse::class.java
}
