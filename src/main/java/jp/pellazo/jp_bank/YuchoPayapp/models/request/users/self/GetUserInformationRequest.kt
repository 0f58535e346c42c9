/*
 * Describes a GET with no parameters on the users/self resource that fetches the current user's
 * information, decoded as UserInformationResponse. The class sets no authorization of its own.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UserInformationResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class GetUserInformationRequest : ApiRequest<UserInformationResponse> {

    override val path = "/api/v2/users/self"
    override val method = BankPay.Method.get
    override fun responseType() = UserInformationResponse::class.java
}
