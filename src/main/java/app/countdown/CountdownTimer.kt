/*
 * Counts down with a single runnable on the main looper that reposts itself every second. Each
 * tick recomputes the value from a deadline on elapsedRealtime, which keeps running in deep sleep
 * and ignores wall-clock changes, so late ticks never make the count drift. Three flags control
 * the calls: start works once, pause and resume work only between start and the end, and reaching
 * zero or calling reset ends the timer for good.
 */
package app.countdown

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * 秒単位のカウントダウン（QRコードの有効期限表示用）。
 *
 * onTick receives the seconds left, once per second, on the main thread; onEnd runs once when 0 is
 * reached. The deadline is fixed by start(), so pause only stops the ticks: a code issued by the
 * server keeps expiring while the screen is paused, and resume shows the real remaining time (or
 * ends at once when it has passed). reset stops the timer for good.
 */
class CountdownTimer(
    private val seconds: Int,
    private val onTick: (Int) -> Unit = {},
    private val onEnd: () -> Unit = {}
) {
    private val handler = Handler(Looper.getMainLooper())
    private var deadline = 0L
    private var isStarted = false
    private var isRunning = false
    private var isFinished = false

    private val tick = object : Runnable {
        override fun run() {
            // This guard stops a tick that would otherwise reschedule itself after pause or reset
            // was called from inside onTick.
            if (!isRunning) return
            val left = remainingSeconds()
            onTick(left)
            if (left <= 0) {
                isRunning = false
                isFinished = true
                onEnd()
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    private fun remainingSeconds(): Int {
        val millis = deadline - SystemClock.elapsedRealtime()
        // Rounds up. For example, 1 500 ms left gives (1 500 + 999) / 1 000 = 2, and 1 ms still
        // gives 1, so 0 is shown only at the deadline.
        return if (millis <= 0) 0 else ((millis + 999) / 1000).toInt()
    }

    /** Starts counting down from the given seconds. A started timer is not restarted. */
    fun start() {
        if (isStarted || isFinished) return
        isStarted = true
        // Multiplying by a Long keeps large seconds values from overflowing Int.
        deadline = SystemClock.elapsedRealtime() + seconds * 1000L
        isRunning = true
        handler.post(tick)
    }

    /** Stops the ticks of a running timer, then runs completion. */
    fun pause(completion: () -> Unit = {}) {
        if (!isRunning) return
        isRunning = false
        handler.removeCallbacks(tick)
        completion()
    }

    /** Restarts the ticks of a paused timer, then runs completion. */
    fun resume(completion: () -> Unit = {}) {
        if (!isStarted || isRunning || isFinished) return
        isRunning = true
        completion()
        handler.post(tick)
    }

    /** Stops the timer without calling onEnd; it cannot be started again. */
    fun reset() {
        isRunning = false
        isFinished = true
        handler.removeCallbacks(tick)
    }
}
