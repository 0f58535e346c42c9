/*
 * Three entries, each carrying the server text as rawValue for matching.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

/**
 * 収納代行会社の種別 (company_type of a registered payment slip). rawValue is the text the server
 * sends; each entry's rawValue equals its name.
 */
enum class CompanyType(val rawValue: String) {
    dsk("dsk"),
    cns("cns"),
    payb("payb");
}
