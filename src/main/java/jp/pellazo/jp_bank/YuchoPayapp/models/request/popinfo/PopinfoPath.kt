/*
 * Selects which coupon operation CouponRequest performs, which fixes both its HTTP method and its
 * path suffix.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.popinfo

enum class PopinfoPath(val rawValue: String) {
    getList("getList"),
    getDetail("getDetail"),
    requestDistribute("requestDistribute"),
    useCoupon("useCoupon"),
    makeFavorite("makeFavorite"),
    cancelFavorite("cancelFavorite")
}
