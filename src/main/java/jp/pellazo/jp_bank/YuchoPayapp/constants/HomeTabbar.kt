/*
 * Four home tab constants, each keyed by a capitalized string in rawValue.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

enum class HomeTabbar(val rawValue: String) {
    qrPayment("QrPayment"),
    paymentHistory("PaymentHistory"),
    information("Information"),
    other("Other")
}
