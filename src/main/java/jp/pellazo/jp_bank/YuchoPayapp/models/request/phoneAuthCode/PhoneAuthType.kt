/*
 * Delivery channels for the auth code; rawValue is the string written into the request body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.phoneAuthCode

enum class PhoneAuthType(val rawValue: String) {
    SMS("sms"),
    IVR("ivr")
}
