/*
 * The event string is rawValue, not the constant name; tmxProfiling maps to a failure name.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * ログイベント名
 */
enum class LogEventName(val rawValue: String) {
    remoteconfigFetchThrottled("remoteconfig_fetch_throttled"),
    tmxProfiling("tmx_profiling_failed")
}
