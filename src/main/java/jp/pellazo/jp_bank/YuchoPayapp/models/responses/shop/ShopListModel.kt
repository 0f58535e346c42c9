/*
 * Holds one shop's details as an immutable data class. Only shop_id, name and phone are non-null,
 * so every other field may be absent and readers must handle null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Implements the ResponseHandler interface, so a shop entry can be used wherever that type is
 * expected.
 */
data class ShopListModel(
    val shop_id: String,
    val name: String,
    val app_domain: String?,
    val photo: String?,
    val shop_image: ShopImageModel?,
    val address: String?,
    val latitude: Double?,
    val longitude: Double?,
    val distance: Int?,
    val category: String?,
    val category_type: String?,
    val phone: String,
    val description: String?,
    val flag_business_time: List<String>?,
    val restaurant: Boolean?,
    val default_payment_type: String?
) : ResponseHandler
