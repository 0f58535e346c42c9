/*
 * Pairs a default settlement string with the flags that show which settlements are available.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class SettlementSetting(
    val default_settlement: String,
    val available_settlement: AvailableSettlement
)
