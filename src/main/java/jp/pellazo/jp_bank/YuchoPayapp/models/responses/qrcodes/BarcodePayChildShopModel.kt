/*
 * Holds one shop's details as a ResponseHandler value.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Only photo, category and the two flags may be null; equality compares every field.
 */
data class BarcodePayChildShopModel(
        val shop_id: String,
        val name: String,
        val app_domain: String,
        val photo: String?,
        val category: String?,
        val phone: String,
        val restaurant: Boolean?,
        val my_favorite: Boolean?): ResponseHandler
