/*
 * Pairs each push type with the raw string that NotificationModel.create compares against the
 * incoming payload.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.push

enum class DioraPushType(val rawValue: String) {
    canceledForPay("canceled_for_pay"),
    notice("notice"),
    noticeRead("notice_read"),
    updatePushType("update_push_type"),
    cpmResult("cpm_result"),
    simpleNotify("simple_notify")
}
