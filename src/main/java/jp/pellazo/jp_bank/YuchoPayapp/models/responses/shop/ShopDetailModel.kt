/*
 * Holds one shop's details: identity, coordinates, contact, category text, images and gallery.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Only shop_id, name, latitude, longitude, phone and my_favorite are non-null; every other field
 * may be null.
 */
data class ShopDetailModel(
        val shop_id: String,
        val name: String,
        val app_domain: String?,
        val photo: String?,
        val shop_image: ShopImageModel?,
        val address: String?,
        val latitude: Double,
        val longitude: Double,
        val category: String?,
        val category_type: String?,
        val phone: String,
        val description: String?,
        val flag_business_time: List<String>?,
        val restaurant: Boolean?,
        val my_favorite: Boolean,
        val business_hours: String?,
        val gallery: List<Gallery>?
) : ResponseHandler
