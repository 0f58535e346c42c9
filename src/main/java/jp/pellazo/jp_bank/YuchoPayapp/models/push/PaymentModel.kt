/*
 * Holds the payment push fields; each is null when its key is missing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.push

data class PaymentModel(
    val message: String?,
    val receiptId: String?,
    val canceledReceiptId: String?,
    val cancelingReceiptId: String?
) : BankPayNotification
