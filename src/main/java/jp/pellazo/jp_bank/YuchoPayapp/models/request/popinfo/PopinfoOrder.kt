/*
 * Sort direction, whose rawValue becomes the order query value in CouponRequest's list path.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.popinfo

enum class PopinfoOrder(val rawValue: String) {
    asc("asc"),
    desc("desc")
}
