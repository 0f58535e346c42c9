/*
 * Reformats an EditText as a yen amount on every edit, through a TextWatcher that remembers the
 * last text it accepted.
 */
package app.util

import android.text.Editable
import android.widget.EditText
import app.base.SimpleTextWatcher

/**
 * 金額入力欄の入力を円表記に整形し続ける
 * While typing, the text stays formatYen(digits): an empty field shows formatYen(0), the cursor
 * stays at the end, and input that does not read as an Int once ￥ and commas are gone puts back
 * the last accepted text.
 */
fun EditText.setTextWatcher() {
    addTextChangedListener(YenTextWatcher(this))
}

private class YenTextWatcher(private val editText: EditText) : SimpleTextWatcher {
    /**
     * Seeded with the field's text when the watcher is attached, so a rejected first edit falls
     * back to whatever the field held then.
     */
    private var acceptedText: String = editText.text.toString()

    override fun afterTextChanged(s: Editable?) {
        val currentText = s?.toString() ?: ""
        val cleanText = currentText.removeYenAndCommas()
        // A value past the Int range, such as 3000000000, also gives null and brings back
        // acceptedText.
        val value = if (cleanText.isEmpty()) 0 else cleanText.toIntOrNull()
        val newText = if (value != null) formatYen(value) else acceptedText
        acceptedText = newText
        // setText runs this watcher again with the formatted text, which then stays unchanged.
        if (newText != currentText) {
            editText.setText(newText)
            editText.setSelection(newText.length)
        }
    }
}
