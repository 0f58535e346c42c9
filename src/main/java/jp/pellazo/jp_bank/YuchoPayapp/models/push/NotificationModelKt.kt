/*
 * Builds a NotificationModel from push data that arrives either as Intent extras or as a string
 * map. Both create overloads first read the diora_push_type key. They return null when that key is
 * absent or matches no DioraPushType. Otherwise they copy every Payment and Information key, and
 * each missing key becomes null. Both submodels are therefore built for every type.
 */
@file:JvmName("NotificationModelKt")

package jp.pellazo.jp_bank.YuchoPayapp.models.push

import android.content.Intent

fun NotificationModel.Companion.create(intent: Intent): NotificationModel? {
    val extraIntent = intent.getStringExtra(Notification.dioraPushType.key) ?: return null
    // Filter plus firstOrNull picks the first enum whose rawValue matches. The raw values are all
    // distinct, so "notice_read" yields noticeRead while "read" yields null.
    val dioraPushType = DioraPushType.values().filter { it.rawValue == extraIntent }.firstOrNull() ?: return null
    return NotificationModel(
        dioraPushType,
        createPaymentModel(intent),
        createInformationModel(intent)
    )
}

fun NotificationModel.Companion.create(data: Map<String, String>): NotificationModel? {
    val extraMap = data[Notification.dioraPushType.key] ?: return null
    val dioraPushType = DioraPushType.values().filter { it.rawValue == extraMap }.firstOrNull() ?: return null
    return NotificationModel(
        dioraPushType,
        createPaymentModel(data),
        createInformationModel(data)
    )
}

private fun createInformationModel(intent: Intent): InformationModel {
    return InformationModel(
        intent.get(Notification.Information.message.key),
        intent.get(Notification.Information.noticeId.key)
    )
}

private fun createInformationModel(data: Map<String, String>): InformationModel {
    return InformationModel(
        data[Notification.Information.message.key],
        data[Notification.Information.noticeId.key]
    )
}

private fun createPaymentModel(intent: Intent): PaymentModel {
    return PaymentModel(
        intent.get(Notification.Payment.message.key),
        intent.get(Notification.Payment.receiptId.key),
        intent.get(Notification.Payment.canceledReceiptId.key),
        intent.get(Notification.Payment.cancelingReceiptId.key)
    )
}

private fun createPaymentModel(data: Map<String, String>): PaymentModel {
    return PaymentModel(
        data[Notification.Payment.message.key],
        data[Notification.Payment.receiptId.key],
        data[Notification.Payment.canceledReceiptId.key],
        data[Notification.Payment.cancelingReceiptId.key]
    )
}

/**
 * Returns null when the key is absent or its extra is not a String.
 */
private fun Intent.get(key: String): String? {
    return this.getStringExtra(key)
}
