/*
 * Describes one API call for BankPayService, which reads method, path, queryItems, authorization
 * and httpBody to build the HTTP call.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay

/**
 * One API call: the response class to build, HTTP method, path, query items, kind of authorization
 * and form body.
 *
 * Fallbacks an implementation can delegate to: POST, empty path, empty query items, user-token
 * authorization, no body, and a cancel that does nothing.
 */
interface ApiRequest<ResponseType : ResponseHandler> {
    /**
     * This has no fallback, so every request must name the class its response JSON is parsed into.
     */
    fun responseType(): Class<ResponseType>

    val method: BankPay.Method
        get() = BankPay.Method.post

    val path: String
        get() = ""

    // A new map on every call, so adding to one request's query items leaves other
    // requests unchanged.
    fun queryItems(): Map<String, String>? = HashMap()

    val authorization: BankPay.Authorization
        get() = BankPay.Authorization.usrToken

    // No form body unless the request builds one.
    fun httpBody(): String? = null

    fun cancel() {
    }
}
