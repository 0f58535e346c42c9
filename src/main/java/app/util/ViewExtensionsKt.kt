package app.util

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import d.c.b.c.a
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * View 要素のクリック処理を一定時間無効化
 */
fun View.throttleClicks(windowDuration: Long = 1000): Observable<Unit> {
    // Only the first click in each window passes. With the default 1000 ms, taps at 0, 400 and
    // 1100 ms emit at 0 and 1100.
    return a.a(this).throttleFirst(windowDuration, TimeUnit.MILLISECONDS)
}

/**
 * タッチで キーボードを閉じる
 */
fun View.hideKeyboardOnTouch(): Observable<MotionEvent> {
    return d.c.a.c.a.c(this) { it.action == MotionEvent.ACTION_DOWN }
            .doOnNext {
                val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.windowToken, 0)
                // After the keyboard is hidden, this view also drops its focus.
                this.clearFocus()
            }
}
