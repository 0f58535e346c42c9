/*
 * Describes a parameterless GET of the user's notice setting, with the reply read as
 * NotificationSettingResponse. UpdateNotificationSetting PUTs to the same path, and this request
 * takes the ApiRequest default authorization.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.NotificationSettingResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class NotificationSettingRequest : ApiRequest<NotificationSettingResponse> {
    override val path: String
        get() = "/api/v2/users/self/settings/notice"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType(): Class<NotificationSettingResponse> = NotificationSettingResponse::class.java
}
