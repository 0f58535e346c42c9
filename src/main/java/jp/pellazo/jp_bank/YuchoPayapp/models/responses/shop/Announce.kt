/*
 * Holds one announcement whose title, content and time are all non-null strings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class Announce(
    val title: String,
    val content: String,
    val announce_at: String
)
