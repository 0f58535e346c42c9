/*
 * Wraps reactive streams with a shared loading screen and adds a throttling helper.
 * withLoadingView2 gets one LoadingFragment from DialogHolder and attaches callbacks that put it
 * into the root activity's container and later remove it. The root activity's needLoadingContinue
 * flag is the state those callbacks share, so overlapping calls keep a single loading screen.
 * singleWithLoadingView converts its argument with w(), optionally passes it through
 * withLoadingView2, and converts back with J(). The $default methods fill in a default argument
 * when bit 0 of the mask is set.
 */
package app.util;

import androidx.fragment.app.Fragment;

import app.context.RootContextKt;
import app.holder.DialogHolder;
import app.holder.LoadingFragment;

import e.a.e_2;
import e.a.k_2;
import e.a.q.c_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.b0.m;
import kotlin.g0.d.l;

/**
 * ロード中画面関連の拡張
 */
public final class LoadingViewKt {
    /**
     * [Observable.throttleFirst]のエイリアス。間隔のデフォルト値を設けたもの。
     * windowDurationが経過する前に新しいものが来たら無視されます。これにより連打を抑止できます。
     * @param windowDuration 重複通知を無視する時間。デフォルトは1秒
     */
    public static final <T> e_2<T> throttleFirst2(e_2<T> observable, long windowDuration) {
        l.f(observable, "<this>");
        // windowDuration is read in milliseconds, so the default of 1000 set in
        // throttleFirst2$default means one second.
        e_2<T> throttled = observable.Q(windowDuration, TimeUnit.MILLISECONDS);
        l.e(throttled, "throttleFirst(windowDuration, TimeUnit.MILLISECONDS)");
        return throttled;
    }

    public static e_2 throttleFirst2$default(e_2 observable, long windowDuration, int i, Object obj) {
        // Bit 0 of the mask is set when the caller omitted windowDuration; the trailing Object
        // argument is not used.
        if ((i & 1) != 0) {
            windowDuration = 1000;
        }
        return throttleFirst2(observable, windowDuration);
    }

    /**
     * ロード中画面の表示を付加します。
     */
    public static final <T> e_2<T> withLoadingView2(e_2<T> observable, boolean suppressIfAlreadyShown) {
        l.f(observable, "<this>");
        // The fragment is looked up once, when the chain is built, so every subscription to the
        // returned stream shows and hides this same instance.
        LoadingFragment loadingFragment = DialogHolder.INSTANCE.getDialog();
        // With the flag set, only showLoading is attached and no hiding step is added; the default
        // false takes the branch that pairs showLoadingIfNotVisible with hideLoading.
        if (suppressIfAlreadyShown) {
            e_2<T> result = observable.t(disposable -> showLoading(loadingFragment, disposable));
            l.e(result, "this.doOnSubscribe {\n            // 通信開始時にローディング画面をアニメーション付きで表示させる\n            supportRootFragmentManager\n                .beginTransaction()\n                .remove(loading)\n                .commit()\n        }");
            return result;
        } else {
            // showLoadingIfNotVisible and hideLoading work together through the root activity's
            // needLoadingContinue flag; see hideLoading for a trace.
            e_2<T> result = observable.t(disposable -> showLoadingIfNotVisible(loadingFragment, disposable)).p(() -> hideLoading(loadingFragment));
            l.e(result, "this.doOnSubscribe {\n            if (rootContext.supportFragmentManager.fragments.last() is LoadingFragment){\n                // 前のAPIコールによるローディング画面が表示されているならばフラグをtrueにする\n                rootContext.needLoadingContinue = true\n            } else {\n                // 通信開始時にローディング画面をアニメーション付きで表示させる\n                supportRootFragmentManager\n                    .beginTransaction()\n                    .replace(R.id.root_activity, loading)\n                    .commit()\n            }\n        }\n            .doFinally {\n                // 通信完了時にローディング画面をアニメーション付きで非表示にする\n                if (!rootContext.needLoadingContinue) {\n                    supportRootFragmentManager\n                        .beginTransaction()\n                        .remove(loading)\n                        .commitAllowingStateLoss()\n                } else {\n                    // Loading画面継続フラグがtrueならばローディング画面を削除せずフラグをfalseにする\n                    rootContext.needLoadingContinue = false\n                }\n            }");
            return result;
        }
    }

    /**
     * Runs a transaction on the root fragment manager with the loading fragment; the disposable
     * argument is not used.
     */
    private static final void showLoading(LoadingFragment loadingFragment, c_2 disposable) {
        l.f(loadingFragment, "$loading");
        RootContextKt.getSupportFragmentManager().j().p(loadingFragment).j();
    }

    private static final void showLoadingIfNotVisible(LoadingFragment loadingFragment, c_2 disposable) {
        l.f(loadingFragment, "$loading");
        // The root activity's fragment list is checked to see whether a loading screen from an
        // earlier call is already on top.
        List<Fragment> fragments = RootContextKt.getRootActivity().r().j0();
        l.e(fragments, "rootContext.supportFragmentManager.fragments");
        if (m.Z(fragments) instanceof LoadingFragment) {
            // 前のAPIコールによるローディング画面が表示されているならばフラグをtrueにする
            RootContextKt.getRootActivity().setNeedLoadingContinue(true);
        } else {
            // 通信開始時にローディング画面をアニメーション付きで表示させる
            RootContextKt.getSupportFragmentManager().j().q(R.id.root_activity, loadingFragment).j();
        }
    }

    /**
     * Trace with two overlapping calls A and B: A finds no loading screen and shows it; B finds it
     * and sets the flag; A finishes, sees the flag, clears it and leaves the screen up; B finishes
     * with the flag false and removes the screen.
     */
    private static final void hideLoading(LoadingFragment loadingFragment) {
        l.f(loadingFragment, "$loading");
        // 通信完了時にローディング画面をアニメーション付きで非表示にする
        if (!RootContextKt.getRootActivity().getNeedLoadingContinue()) {
            RootContextKt.getSupportFragmentManager().j().p(loadingFragment).k();
        } else {
            // Loading画面継続フラグがtrueならばローディング画面を削除せずフラグをfalseにする
            RootContextKt.getRootActivity().setNeedLoadingContinue(false);
        }
    }

    public static e_2 withLoadingView2$default(e_2 observable, boolean suppressIfAlreadyShown, int i, Object obj) {
        // When bit 0 is set the flag defaults to false, which selects the branch that both shows
        // and hides the loading screen.
        if ((i & 1) != 0) {
            suppressIfAlreadyShown = false;
        }
        return withLoadingView2(observable, suppressIfAlreadyShown);
    }

    /**
     * ロード中画面の表示を付加します。
     */
    public static final <T> k_2<T> singleWithLoadingView(k_2<T> single, boolean suppressIfAlreadyShown) {
        l.f(single, "<this>");
        k_2<T> result;
        // The argument is converted first, so both branches can finish by calling J() on the same
        // value.
        e_2<T> observable = single.w();
        // When true, the value goes through withLoadingView2$default with the mask set, so
        // withLoadingView2 runs with its flag false and both shows and hides the loading screen;
        // when false, no loading screen step is added.
        if (suppressIfAlreadyShown) {
            l.e(observable, "toObservable()");
            result = withLoadingView2$default(observable, false, 1, null).J();
            l.e(result, "{\n        toObservable().withLoadingView().singleOrError()\n    }");
        } else {
            result = observable.J();
            l.e(result, "{\n        toObservable().singleOrError()\n    }");
        }
        return result;
    }

    public static k_2 singleWithLoadingView$default(k_2 single, boolean suppressIfAlreadyShown, int i, Object obj) {
        // Defaults to true here, unlike withLoadingView2$default, so callers that omit the flag
        // get the loading screen.
        if ((i & 1) != 0) {
            suppressIfAlreadyShown = true;
        }
        return singleWithLoadingView(single, suppressIfAlreadyShown);
    }
}
