/*
 * Rx operators for network calls and clicks. throttleFirst2 drops items that arrive within a
 * window after the first one. withLoadingView2 takes the root activity and a LoadingFragment from
 * DialogHolder. On its default path it shows the fragment on subscribe and removes it when the
 * stream ends. It coordinates overlapping calls through the activity's shared needLoadingContinue
 * flag. singleWithLoadingView converts a Single to an Observable and back to reuse that operator.
 */
@file:JvmName("LoadingViewKt")

package app.util

import app.context.rootContext
import app.holder.DialogHolder
import app.holder.LoadingFragment
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants

/**
 * ロード中画面関連の拡張
 */

/**
 * [Observable.throttleFirst]のエイリアス。間隔のデフォルト値を設けたもの。
 * windowDurationが経過する前に新しいものが来たら無視されます。これにより連打を抑止できます。
 * @param windowDuration 重複通知を無視する時間。デフォルトは1秒
 */
// The default window of 1000 is read as milliseconds, so one second.
@JvmOverloads
fun <T> Observable<T>.throttleFirst2(windowDuration: Long = Constants.clickThrottleFirstDuration): Observable<T> {
    return throttleFirst(windowDuration, TimeUnit.MILLISECONDS)
}

/**
 * ロード中画面の表示を付加します。
 */
@JvmOverloads
fun <T> Observable<T>.withLoadingView2(suppressIfAlreadyShown: Boolean = false): Observable<T> {
    // Fetched once per call, so the show and hide steps attached below act on the same
    // fragment instance, in the activity that shows it.
    val activity = rootContext
    val loading: LoadingFragment = DialogHolder.getDialog()
    // With true only showLoading is attached: no hide step follows, and the continue flag is
    // neither read nor set.
    return if (suppressIfAlreadyShown) {
        this.doOnSubscribe {
            // 通信開始時にローディング画面をアニメーション付きで表示させる
            activity.supportFragmentManager
                .beginTransaction()
                .remove(loading)
                .commit()
        }
    } else {
        // The show and hide steps pair up through the root activity's continue flag. When
        // showLoadingIfNotVisible sets it instead of running its transaction, the next
        // hideLoading clears it instead of running its own.
        this.doOnSubscribe {
            // Only the last fragment is checked. Example: call A shows the screen, call B starts
            // and sets the flag, A ends and only clears the flag, and B ends and removes the
            // screen.
            if (activity.supportFragmentManager.fragments.lastOrNull() is LoadingFragment) {
                // 前のAPIコールによるローディング画面が表示されているならばフラグをtrueにする
                activity.needLoadingContinue = true
            } else {
                // 通信開始時にローディング画面をアニメーション付きで表示させる
                activity.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.root_activity, loading)
                    .commit()
            }
        }
            // One true flag skips exactly one hide; the hide after that runs its transaction again.
            .doFinally {
                // 通信完了時にローディング画面をアニメーション付きで非表示にする
                if (!activity.needLoadingContinue) {
                    // doFinally runs after completion, error or disposal, so this hide step runs
                    // however the call ends; commitAllowingStateLoss keeps it from throwing after
                    // the activity's state is saved.
                    activity.supportFragmentManager
                        .beginTransaction()
                        .remove(loading)
                        .commitAllowingStateLoss()
                } else {
                    // Loading画面継続フラグがtrueならばローディング画面を削除せずフラグをfalseにする
                    activity.needLoadingContinue = false
                }
            }
    }
}

/**
 * ロード中画面の表示を付加します。
 */
// The default here is true, the opposite of the default false in withLoadingView2. True
// attaches the loading view through the non-suppressing path with its hide step, and false
// converts with no loading view at all.
@JvmOverloads
fun <T> Single<T>.singleWithLoadingView(suppressIfAlreadyShown: Boolean = true): Single<T> {
    return if (suppressIfAlreadyShown) {
        // A Single emits one value or one error, so singleOrError after the round trip gives back
        // the same outcome with the loading steps attached.
        toObservable().withLoadingView2().singleOrError()
    } else {
        toObservable().singleOrError()
    }
}
