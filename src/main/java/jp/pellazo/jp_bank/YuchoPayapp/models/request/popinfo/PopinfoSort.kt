/*
 * Sort key for the coupon list, whose rawValue fills the sort query parameter.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.popinfo

enum class PopinfoSort(val rawValue: String) {
    /**
     * The constant prioriy sends the value "priority".
     */
    prioriy("priority"),
    usableEndDate("usableEndDate")
}
