/*
 * Registers a device by posting its id and name as a form body, and decodes the reply as
 * VoidResponse. As a data class, two requests with the same id and name compare equal.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

data class DeviceRequest(val deviceId: String,
                         val deviceName: String ) : ApiRequest<VoidResponse> {

    enum class CodingKeys(val stringValue: String) {
        deviceId("device_id"),
        deviceName("device_name")
    }

    override val path = "/api/v2/users/self/device"
    override val method = BankPay.Method.post
    /**
     * Joins the two pairs with "&" in a fixed order and puts the values in exactly as given, so id
     * "abc" and name "Pixel" give "device_id=abc&device_name=Pixel".
     */
    override fun httpBody(): String = "${CodingKeys.deviceId.stringValue}=${deviceId}&${CodingKeys.deviceName.stringValue}=${deviceName}"
    override fun responseType() = VoidResponse::class.java

}
