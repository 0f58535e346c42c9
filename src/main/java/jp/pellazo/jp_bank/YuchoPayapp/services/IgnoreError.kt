package jp.pellazo.jp_bank.YuchoPayapp.services

/**
 * Ends an error retry on purpose after the app has already handled it (the app lock was released
 * and the main screen shown); subscribers can tell it apart by its type and show nothing.
 */
class IgnoreError : Throwable()
