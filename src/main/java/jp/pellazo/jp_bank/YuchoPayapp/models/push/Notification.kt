/*
 * Names the payload keys: dioraPushType selects the push type, and the nested Payment and
 * Information enums list the fields copied into PaymentModel and InformationModel.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.push

internal enum class Notification(val key: String) {

    // Diora 固有の key
    dioraPushType("diora_push_type");

    enum class Payment(val key: String) {
        message("message"),
        receiptId("receipt_id"),
        canceledReceiptId("canceled_receipt_id"),
        cancelingReceiptId("canceling_receipt_id")
    }

    enum class Information(val key: String) {
        message("message"),
        noticeId("notice_id")
    }
}
