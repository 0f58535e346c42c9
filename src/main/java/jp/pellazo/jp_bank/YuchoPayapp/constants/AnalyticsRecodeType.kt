/*
 * Analytics labels: item names carry Japanese display text, and the content type a fixed code.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

object AnalyticsRecodeType {

    enum class ItemName(val rawValue: String) {
        login("ログイン"),
        openAccount("アカウント登録")
    }

    enum class ContentType(val rawValue: String) {
        cont("cont")
    }
}
