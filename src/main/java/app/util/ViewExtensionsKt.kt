/*
 * Extensions that turn View clicks and touches into RxJava Observables, and that open or close the
 * soft keyboard for input fields.
 */
@file:JvmName("ViewExtensionsKt")

package app.util

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants

/**
 * View 要素のクリック処理を一定時間無効化
 */
@JvmOverloads
fun View.throttleClicks(windowDuration: Long = Constants.clickThrottleFirstDuration): Observable<Unit> {
    // throttleFirst emits a click and drops any others for windowDuration ms. With a window of
    // 500, clicks at 0, 200 and 600 ms emit at 0 and 600.
    return this.clicks().throttleFirst(windowDuration, TimeUnit.MILLISECONDS)
}

/**
 * タッチで キーボードを閉じる
 */
fun View.hideKeyboardOnTouch(): Observable<MotionEvent> {
    // Only ACTION_DOWN events are emitted and consumed, and other actions fall through to the
    // view's own handling.
    return RxView.touches(this) { it.action == MotionEvent.ACTION_DOWN }
            .doOnNext {
                val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.windowToken, 0)
                this.clearFocus()
            }
}

/**
 * The property form some screens read: the same stream as hideKeyboardOnTouch().
 */
val View.closeSoftKeyboard: Observable<MotionEvent> get() = hideKeyboardOnTouch()

/**
 * View 要素のクリックを通知する (the plain clicks stream, without the throttle of throttleClicks)
 */
fun View.click(): Observable<Unit> = this.clicks()

/**
 * 入力欄にフォーカスしてソフトキーボードを開く
 */
fun EditText.activateInput() {
    requestFocus()
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * タッチでもフォーカスできるようにしてから、フォーカスしてソフトキーボードを開く
 */
fun EditText.prepareInput() {
    // Enables touch focus first, because requestFocus in activateInput can fail in touch mode on a
    // view that is not focusable in touch mode.
    isFocusableInTouchMode = true
    activateInput()
}
