/*
 * Names two tax types, and each rawValue spells its constant's name exactly.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

enum class TaxType(val rawValue: String) {
    include("include"),
    nontaxable("nontaxable");
}
