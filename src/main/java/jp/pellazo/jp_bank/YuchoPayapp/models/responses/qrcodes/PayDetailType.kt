/*
 * Five entries whose rawValue is the server text. static_ differs from its rawValue, so matching
 * it by name fails.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

/**
 * 店舗提示QRの取引種別 (qr_item_type of a QR code detail). jpqr_static and static_ are the codes
 * where the user types the amount; selfpay, invoice and qrpay carry a registered amount.
 * rawValue is the text the server sends.
 */
enum class PayDetailType(val rawValue: String) {
    jpqr_static("jpqr_static"),
    static_("static"),
    selfpay("selfpay"),
    invoice("invoice"),
    qrpay("qrpay");
}
