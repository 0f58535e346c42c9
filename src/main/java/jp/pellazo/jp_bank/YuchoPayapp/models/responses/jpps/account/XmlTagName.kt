/*
 * Enumerates XML tag names, each case holding the literal tag text.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

/**
 * Case names differ from multiword tags, so compare tags against rawValue, not name.
 */
enum class XmlTagName(val rawValue: String) {
    item("item"),
    resultTotalnum("result_totalnum"),
    dealerNo("dealer_no"),
    address("address"),
    jpNetworkName("jp_network_name"),
    jpBankName("jp_bank_name"),
    jpBankClass("jp_bank_class");
}
