/*
 * Holds a flag for whether an appointment time is required, start and end times as strings, and a
 * shop message.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class PreorderSetting(
    val appointment_time_required: Boolean,
    val start_time: String,
    val end_time: String,
    val shop_message: String
)
