/*
 * Describes a GET call to the system announces endpoint; path, method and responseType are the
 * ApiRequest members it fills in, and responseType names the class the reply is read into.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.system

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemAnnounceResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class SystemAnnounceRequest: ApiRequest<SystemAnnounceResponse> {
    override val path: String
        get() = "/api/v2/system/announces"
    override val method: BankPay.Method
        get() = BankPay.Method.get
    override fun responseType(): Class<SystemAnnounceResponse> {
        return SystemAnnounceResponse::class.java
    }
}
