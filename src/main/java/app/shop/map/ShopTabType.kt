/*
 * ShopDetailPagerAdapter counts these entries and matches rawValue against pager positions.
 */
package app.shop.map

/**
 * The pages of ShopDetailFragment2's pager; rawValue is the page position.
 */
enum class ShopTabType(val rawValue: Int) {
    ShopDetail(0),
    ShopLicense(1)
}
