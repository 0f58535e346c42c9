/*
 * Pairs a default payment type that may be null with the set of available payment types, which is
 * never null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PaymentSetting(
    val default_payment_type: String?,
    val available_payment_type: AvailablePaymentType
) :
    ResponseHandler
