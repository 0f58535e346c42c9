/*
 * Names the category groups; ShopListViewModel keeps one in ListParams and falls back to Retail
 * when none was saved.
 */
package app.shop.map

/**
 * The six category groups of the shop search and narrowing screens, in the order of their buttons
 * (retail_group, food_group, fashion_group, service_group, medical_group, another_group).
 */
enum class ShopCategoryType {
    Retail,
    Food,
    Fashion,
    Service,
    Medical,
    Another
}
