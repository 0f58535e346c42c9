/*
 * Formats a tag plus the given names into one debug message for Logger.instance; nothing is kept
 * between calls, so the three recorders can be called in any order.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import app.context.Logger
import jp.pellazo.jp_bank.YuchoPayapp.constants.AnalyticsRecodeType

/**
 * 画面表示・イベントの記録
 * No analytics SDK is bundled, so each record goes to the app's log through Logger.
 */
object AnalyticsTracker {

    /**
     * 画面表示を記録する
     * @param screenName PageName の rawValue
     */
    fun logScreenView(screenName: String) {
        Logger.instance.debug("screen_view: $screenName")
    }

    /**
     * イベントを記録する
     * @param eventName LogEventName の rawValue
     */
    fun logEvent(eventName: String) {
        Logger.instance.debug("event: $eventName")
    }

    /**
     * コンテンツの選択を記録する
     */
    fun logContentSelected(itemName: AnalyticsRecodeType.ItemName, contentType: AnalyticsRecodeType.ContentType) {
        // Both enum rawValues go into the message, with the content type in parentheses.
        Logger.instance.debug("select_content: ${itemName.rawValue} (${contentType.rawValue})")
    }
}
