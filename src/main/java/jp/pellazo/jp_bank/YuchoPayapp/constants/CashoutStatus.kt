package jp.pellazo.jp_bank.YuchoPayapp.constants

/*
* 出金ステータス
*/
enum class CashoutStatus(val rawValue: String)  {
    /**
    * 出金実行中
    */
    cashoutExecuted("cashout_executed"),
    /**
    * 出金キャンセル（失敗）
    */
    canceled("cashout_recovered")
}
