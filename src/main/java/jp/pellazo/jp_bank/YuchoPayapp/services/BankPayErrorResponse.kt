/*
 * Describes an error response with a BankPay error, a description, a detail message and a
 * parameter, all nullable and mutable, plus a copy that replaces the detail message.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay

interface BankPayErrorResponse : ResponseHandler {
    var error: BankPay.Error?
    var error_description: String?
    var error_detail_message: String?
    var error_parameter: String?

    fun copyWithNewErrorDetailMessage(errorDetailMessage: String): BankPayErrorResponse
}
