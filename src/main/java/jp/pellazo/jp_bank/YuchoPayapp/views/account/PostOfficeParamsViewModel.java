package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import androidx.lifecycle.t;

import kotlin.g0.d.l;

import org.jetbrains.annotations.NotNull;

public final class PostOfficeParamsViewModel extends t {
    /**
     * Starts from the same value clearPostOfficeParams() sets, so a fresh instance equals a
     * cleared one.
     */
    private PostOfficeParams postOfficeParams = new PostOfficeParams("", "");

    @NotNull
    public final PostOfficeParams getPostOfficeParams() { return this.postOfficeParams; }

    public final void clearPostOfficeParams() { postOfficeParams = new PostOfficeParams("", ""); }

    /**
     * Replaces the object instead of mutating it, so earlier returned instances keep their values.
     */
    public final void updatePostOfficeParams(@NotNull String name,@NotNull String dealer_no) { l.f(name, "name"); l.f(dealer_no, "dealer_no"); postOfficeParams = new PostOfficeParams(name, dealer_no); }
}
