/*
 * Holds a push message and notice id; each is null when its key is missing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.push

data class InformationModel(
    val message: String?,
    val noticeId: String?,
) : BankPayNotification
