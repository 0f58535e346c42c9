/*
 * Blinks a text view every half second: startBlinking shows it and calls scheduleBlink, whose
 * worker thread sleeps and then posts a BlinkToggleTask to the view's handler, which flips
 * visibility and reschedules until the view is GONE.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.BinkTextView

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class BlinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : AppCompatTextView(context, attrs) {

    /**
     * Keeps startBlinking from starting a second loop. stopBlinking leaves it set, and the pending
     * toggle clears it when it sees GONE.
     */
    private var blinking = false

    fun startBlinking() {
        if (!blinking) {
            blinking = true
            visibility = View.VISIBLE
            scheduleBlink()
        }
    }

    fun stopBlinking() {
        visibility = View.GONE
    }

    fun setBlinking(blinking: Boolean) {
        this.blinking = blinking
    }

    fun scheduleBlink() {
        // 0.5秒待ち
        Thread {
            try {
                Thread.sleep(500)
            } catch (e: Exception) {
                // ignore
            }
            // With no handler, as when the view is detached, nothing is posted and the loop stops.
            handler?.post(BlinkToggleTask(this))
        }.start()
    }

    companion object
}
