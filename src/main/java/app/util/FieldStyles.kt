/*
 * Extensions for a field's look: one records the borderless design flag and applies that style at
 * once, the other sets the underline bit in an EditText's paint flags.
 */
package app.util

import android.graphics.Paint
import android.widget.EditText
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextField

/**
 * Marks a field as drawn without a border and gives it that look now.
 */
fun ValidationTextField.setNonBorderDesignFlag() {
    // Set before styling so bindValidation, which reads this flag on every result, keeps
    // re-applying the borderless look on later results.
    fieldDesignFlag = ValidationStyle.nonBorderStyle
    applyNonBorderStyle()
}

/**
 * Underlines the field's text.
 */
fun EditText.makeUnderline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
