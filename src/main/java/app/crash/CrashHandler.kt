/*
 * Wraps the default uncaught-exception handler once when install is called. Each crash is written
 * with setCrashLog and then passed on to the handler that was installed before. If there was none,
 * nothing else runs.
 */
package app.crash

import android.util.Log
import app.context.rootContext
import app.util.setCrashLog

/**
 * Saves an uncaught exception's stack trace as the crash log, which sendPendingCrashReport sends
 * at the next start; the previous handler then runs as before.
 */
object CrashHandler {
    fun install() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // This check stops a second install from wrapping the handler in itself, which would save
        // every crash twice.
        if (previous is Handler) {
            return
        }
        Thread.setDefaultUncaughtExceptionHandler(Handler(previous))
    }

    private class Handler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            rootContext.setCrashLog(Log.getStackTraceString(throwable))
            previous?.uncaughtException(thread, throwable)
        }
    }
}
