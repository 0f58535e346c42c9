/*
 * Holds the current PostOfficeParams in an Android ViewModel. Updating and clearing replace the
 * whole immutable object rather than changing it, so a reference obtained earlier keeps its old
 * values.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PostOfficeParamsViewModel extends ViewModel {
    private PostOfficeParams postOfficeParams = new PostOfficeParams("", "");

    @NotNull
    public final PostOfficeParams getPostOfficeParams() { return this.postOfficeParams; }

    public final void clearPostOfficeParams() { postOfficeParams = new PostOfficeParams("", ""); }

    public final void updatePostOfficeParams(@NotNull String name,@NotNull String dealer_no) { Intrinsics.checkNotNullParameter(name, "name"); Intrinsics.checkNotNullParameter(dealer_no, "dealer_no"); postOfficeParams = new PostOfficeParams(name, dealer_no); }
}
