/*
 * Declares a POST to the change_device_code endpoint and decodes the reply as
 * ChangeDeviceCodeResponse. The class itself sets no body, query items or authorization.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.ChangeDeviceCodeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ChangeDeviceCodeRequest : ApiRequest<ChangeDeviceCodeResponse> {

    override val path = "/api/v2/users/self/change_device_code"
    override val method = BankPay.Method.post
    override fun responseType() = ChangeDeviceCodeResponse::class.java
}
