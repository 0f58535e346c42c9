/*
 * One object styles the hidden number input, and an EditText extension calls it. style clears the
 * error first, then sets the text color from a color resource.
 */
package app.util

import android.widget.EditText
import app.context.color
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * 数字入力用の隠し入力欄のスタイル
 * The digits are shown by the cursor views beside the hidden input; the input itself keeps the
 * normal text color and carries no error.
 */
object ValidationStyler {

    /**
     * 通常のスタイルを適用する
     */
    fun style(editText: EditText) {
        // Clearing first means style also removes any error set earlier.
        clear(editText)
        editText.setTextColor(R.color.black.color)
    }

    /**
     * エラー表示を外す
     */
    fun clear(editText: EditText) {
        editText.error = null
    }
}

/**
 * The extension form some screens call: ValidationStyler.style(this).
 */
fun EditText.validationStyle() = ValidationStyler.style(this)
