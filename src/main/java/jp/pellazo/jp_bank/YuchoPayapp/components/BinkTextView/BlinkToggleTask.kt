/*
 * Runs on the UI thread as one step of BlinkTextView's blink loop. Each visible/invisible flip
 * schedules the next step, while GONE or any other state clears the view's flag so startBlinking
 * can begin a new loop.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.BinkTextView

import android.view.View

/**
 * 表示・非表示を切り替えて次の点滅を予約する。
 * 非表示(GONE)などの場合は点滅を終了する。
 */
class BlinkToggleTask(private val view: BlinkTextView) : Runnable {
    override fun run() {
        when (view.visibility) {
            View.VISIBLE -> {
                view.visibility = View.INVISIBLE
                view.scheduleBlink()
            }
            View.INVISIBLE -> {
                view.visibility = View.VISIBLE
                view.scheduleBlink()
            }
            View.GONE -> view.setBlinking(false)
            else -> view.setBlinking(false)
        }
    }
}
