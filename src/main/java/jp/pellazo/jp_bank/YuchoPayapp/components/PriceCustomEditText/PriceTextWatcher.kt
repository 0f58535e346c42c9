/*
 * Guards a PriceCustomEditText against text that is not a whole number, using the field's cached
 * text as the fallback.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.PriceCustomEditText

import android.text.Editable
import app.base.SimpleTextWatcher
import app.util.removeYenAndCommas

/**
 * 金額入力欄の入力を監視する
 * 金額として読めない入力は直前の文字列に戻し、読める入力は cachedText に記録します。
 */
internal class PriceTextWatcher(private val editText: PriceCustomEditText) : SimpleTextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val currentText = s?.toString() ?: ""
        val cleanText = currentText.removeYenAndCommas()
        // An empty field is accepted; anything else must read as an Int once ￥ and commas are gone.
        if (cleanText.isNotEmpty() && cleanText.toIntOrNull() == null) {
            val cachedText = editText.getCachedText()
            // Restoring the cached text runs this watcher again with text it has already accepted.
            editText.setText(cachedText)
            editText.setSelection(cachedText.length)
            return
        }
        // The text is cached as typed, without reformatting, so any ￥ or commas stay as the user
        // left them.
        editText.setCachedText(currentText)
    }
}
