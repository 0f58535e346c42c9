/*
 * Maps each named link to a fixed absolute URL string kept in rawValue. Callers read rawValue
 * rather than the enum name, so renaming a constant leaves the link unchanged, while editing the
 * string changes where it points.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * ヘルプ、リンク集
 */
enum class ContentsUrl(val rawValue: String) {
    helpList("https://faq.payments.example/faq_list.html?category=190"),
    terms("https://www.payments.example/kitei/pdf/pay.pdf"),
    privacyPolicy("https://www.payments.example/policy/privacy/pcy_prv_statement.html"),
    commission("https://www.payments.example/kojin/sokin/pay/pdf/kj_sk_yp_shop_co.pdf"),
    barcodeConfirm("https://www.payments.example/kojin/sokin/pay/app/kj_sk_yp_app_invoice.html"),
    barcodeConfirmCNS("https://www.payments.example/kojin/sokin/pay/app/kj_sk_yp_app_invoice_cns.html"),
    barcodeConfirmPayB("https://www.payments.example/kojin/sokin/pay/app/kj_sk_yp_app_invoice_pb.html"),
    /**
     * These two entries are bare origins with no path, unlike the full page links around them.
     */
    faqDomain("https://faq.payments.example"),
    jpDomain("https://www.payments.example"),
    /**
     * This is the only entry with a format placeholder. The escaped dollar sign makes rawValue
     * contain a literal %1$s, so the string must go through String.format with one argument before
     * it is opened.
     */
    googleMap("https://www.google.com/maps?q=%1\$s"),
    myNumberPdf("https://www.payments.example/kojin/sokin/pay/pdf/kj_sk_yp_mnp_apply_y.pdf"),
    myNumberBannerBeforeLink("https://www.payments.example/kojin/sokin/pay/kj_sk_yp_shop.html?ui_medium=app&ui_source=pay_app&ui_campaign=shop"),
    myNumberBannerAfterLink("https://www.payments.example/kojin/sokin/pay/kj_sk_yp_shop.html?ui_medium=app&ui_source=pay_app&ui_campaign=shop_mn"),
    searchATM("https://map.atm.example/p/search/"),
    helpTelChange("https://www.payments.example/direct/pc/guide/dr_pc_gd_jtelhenkou.html"),
    ivrfaq("https://faq.payments.example/faq_detail.html?id=2757&category=&page=1"),
    helpReauth("https://faq.payments.example/faq_detail.html?id=2761&category=191&page=1"),
    aboutLoanPage("https://www.payments.example/kojin/loan/kj_ln_kasikosi.html"),
    deleteAcount("https://www.payments.example/kojin/sokin/pay/precautions.html")
}
