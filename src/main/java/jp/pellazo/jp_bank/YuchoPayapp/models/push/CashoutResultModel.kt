package jp.pellazo.jp_bank.YuchoPayapp.models.push

/*
*
*BankPay APIの Notification（Push）の雛形
*
* @property cashoutOrderId 出金ID
*/
data class CashoutResultModel (val cashoutOrderId : String?) : BankPayNotification
