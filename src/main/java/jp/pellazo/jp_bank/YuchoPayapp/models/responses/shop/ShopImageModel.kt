/*
 * Pairs original and thumbnail image strings; either may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class ShopImageModel(val original: String?, val thumbnail: String?)
