/*
 * An edit text for yen amounts. PriceTextWatcher, registered at construction, follows edits and
 * keeps cachedText through the internal accessors, and losing focus rewrites the content as
 * formatted yen.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.PriceCustomEditText

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import app.util.formatYen
import app.util.removeYenAndCommas

class PriceCustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    private var cachedText: String = text.toString()
    private val textWatcher: TextWatcher = PriceTextWatcher(this)

    init {
        addTextChangedListener(textWatcher)
    }

    @SuppressLint("SetTextI18n")
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) {
            val currentText = text.toString()
            val cleanText = currentText.removeYenAndCommas()
            // A null or non-integer result, including one past the Int range, becomes 0, so for
            // example "abc" is replaced by the formatted zero.
            val value = cleanText?.toIntOrNull() ?: 0
            val formattedText = value.formatYen()
            // Skipping an unchanged value avoids a setText that would fire the watcher again.
            if (currentText != formattedText) {
                // フォーカスアウト時に整形した金額をセットする
                setText(formattedText)
            }
        }
    }

    // PriceTextWatcher から cachedText にアクセスするための関数
    internal fun getCachedText(): String = cachedText
    internal fun setCachedText(value: String) { cachedText = value }
}
