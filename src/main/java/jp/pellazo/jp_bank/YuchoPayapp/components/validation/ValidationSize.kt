/*
 * Two flags, normal and large, with no values or behaviour attached.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

/**
 * ラベルの文字サイズのフラグ
 */
enum class ValidationSize {
    normalStyle,
    largeStyle
}
