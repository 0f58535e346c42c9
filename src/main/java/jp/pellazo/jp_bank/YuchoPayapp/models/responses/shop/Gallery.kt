/*
 * Wraps a single image string, which may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class Gallery(
    val image: String?
)
