/*
 * Stored in ListParams.returnTo; setShopListParams always chooses ShopMap.
 */
package app.shop.map

/**
 * The screen the shop detail goes back to: the map (ShopMapFragment, via the narrowing screen) or
 * the search (ShopSearchFragment, via ShopResultFragment).
 */
enum class ShopReturnTarget {
    ShopMap,
    ShopSearch
}
