/*
 * A WebView that can wrap its input connection to control editor actions from the soft keyboard.
 * The flag is read only in onCreateInputConnection, so setDisabledEnterKey takes effect on the
 * next connection created, not on one already open.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.webView

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.webkit.WebView
import app.context.getRootActivity
import app.context.hideKeyboard

class CustomWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {

    private var disabledEnterKey = false

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(outAttrs)
        if (ic == null) return ic
        return if (disabledEnterKey) EnterKeyBlockingInputConnection(ic) else ic
    }

    fun setDisabledEnterKey(disabled: Boolean) {
        disabledEnterKey = disabled
    }

    /**
     * Passing false for mutable means the wrapped target cannot be swapped later.
     */
    class EnterKeyBlockingInputConnection(target: InputConnection) :
        InputConnectionWrapper(target, false) {

        /**
         * The Go action hides the keyboard and returns false. Every other action returns true
         * without calling super, so it never reaches the wrapped connection.
         */
        override fun performEditorAction(editorAction: Int): Boolean {
            if (editorAction == EditorInfo.IME_ACTION_GO) {
                hideKeyboard(getRootActivity())
                return false
            }
            return true
        }
    }
}
