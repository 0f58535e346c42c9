/*
 * Keeps one LoadingFragment per RootActivity, created on first request. Weak keys let a destroyed
 * activity and its fragment be collected, and @Synchronized guards the map across threads.
 */
package app.holder

import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import java.util.WeakHashMap

/**
 * ロード中画面をActivityごとに一つだけ保持する
 * Every loading view shown by withLoadingView2 in an activity is that activity's one fragment, so
 * a later call can tell from the fragment list that it is already shown.
 */
object DialogHolder {
    private val loading = WeakHashMap<RootActivity, LoadingFragment>()

    @Synchronized
    fun getDialog(): LoadingFragment = loading.getOrPut(rootContext) { LoadingFragment() }
}
