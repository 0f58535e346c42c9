/*
 * Describes a parameterless GET of the user's direct bank setting, with the reply read as
 * DirectBankResponse. authorization is not overridden, so the ApiRequest default applies.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.DirectBankResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class DirectBankRequest : ApiRequest<DirectBankResponse> {
    override val path: String
        get() = "/api/v2/users/self/settings/direct_bank"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType(): Class<DirectBankResponse> = DirectBankResponse::class.java

}
