/*
 * Payment kinds keyed by lowercase snake_case strings; compare against rawValue, not the constant
 * name.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * 決済種別
 */
enum class PaymentType(val rawValue: String) {
    selfPay("self_pay"),
    instantQr("instant_qr"),
    invoiceQr("invoice_qr"),
    cpm("cpm"),
    dskBarcode("dsk_barcode"),
    cnsBarcode("cns_barcode"),
    paybBarcode("payb_barcode"),
    jpqrStaticQr("jpqr_static_qr"),
    staticQr("static_qr")
}
