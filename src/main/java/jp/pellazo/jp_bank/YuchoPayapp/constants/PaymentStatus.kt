/*
 * Payment result states; rawValue holds the lowercase status string.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * 決済結果状況
 */
enum class PaymentStatus(val rawValue: String) {
    paid("paid"),
    canceled("canceled")
}
