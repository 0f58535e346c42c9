/*
 * Describes a GET with no parameters for the current user's registered phone number, and decodes
 * the reply as PhoneNumberResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PhoneNumberResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PhoneNumberRequest : ApiRequest<PhoneNumberResponse> {

    override val path = "/api/v2/users/self/phone_number"
    override val method = BankPay.Method.get
    override fun responseType() = PhoneNumberResponse::class.java
}
