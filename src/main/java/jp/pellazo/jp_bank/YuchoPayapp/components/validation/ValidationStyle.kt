/*
 * Four flags: the bordered normal style and three borderless variants.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

/**
 * 入力欄のデザインフラグ
 */
enum class ValidationStyle {
    normalStyle,
    nonBorderStyle,
    nonBorderGreenTextStyle,
    nonBorderGreenBackgroundStyle
}
