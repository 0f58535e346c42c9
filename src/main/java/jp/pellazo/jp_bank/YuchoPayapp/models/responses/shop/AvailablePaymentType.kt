/*
 * Holds one Boolean flag for each payment type, plus a preorder settings object that is never
 * null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class AvailablePaymentType(
    val check_in: Boolean,
    val preorder: Boolean,
    val qr_code: Boolean,
    val medicine: Boolean,
    val alipay: Boolean,
    val preorder_setting: PreorderSetting
)
