/*
 * Holds two Boolean flags, one for credit card and one for direct bank.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class AvailableSettlement(
    val credit_card: Boolean,
    val direct_bank: Boolean
)
