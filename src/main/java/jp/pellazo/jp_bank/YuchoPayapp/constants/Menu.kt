/*
 * Menu constants keyed by capitalized strings. QrPayment, PaymentHistory, Information and Other
 * also appear in HomeTabbar, so rawValue matches across those entries.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

enum class Menu(val rawValue: String) {
    qrPayment("QrPayment"),
    paymentHistory("PaymentHistory"),
    pointHistory("PointHistory"),
    pointRate("PointRate"),
    shopMap("ShopMap"),
    shopSearch("ShopSearch"),
    information("Information"),
    configuration("Configuration"),
    help("Help"),
    logout("Logout"),
    other("Other")
}
