/*
 * Carries a reception number, new limits as Long and original limits as Int.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

data class FidoAuthenticationParameters(
    val receptionNumber: Long,
    val dailyLimitAmount: Long,
    val monthlyLimitAmount: Long,
    val originalDailyLimit: Int,
    val originalMonthlyLimit: Int
)
