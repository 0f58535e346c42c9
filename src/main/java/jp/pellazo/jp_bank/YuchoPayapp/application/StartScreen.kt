/*
 * Three entries in lowercase, with no data or behaviour attached.
 */
package jp.pellazo.jp_bank.YuchoPayapp.application

/**
 * The screens the app can open after the splash.
 */
enum class StartScreen {
    serviceGuide,
    login,
    launch
}
