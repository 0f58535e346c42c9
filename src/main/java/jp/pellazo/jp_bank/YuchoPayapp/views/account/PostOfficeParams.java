/*
 * An immutable pair of a name and a dealer number, compared and hashed by both. Only dealerNo has
 * a getter; name is read only by equals, hashCode and toString.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PostOfficeParams {

    private final String name;
    @NotNull
    private final String dealerNo;

    public PostOfficeParams(String name, String dealer_no) {
        // Intrinsics.checkNotNullParameter throws on a null argument, which lets hashCode call
        // hashCode on both fields without null checks.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(dealer_no, "dealer_no");
        this.name = name;
        dealerNo = dealer_no;
    }

    @NotNull
    public final String getDealerNo() {
        return this.dealerNo;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PostOfficeParams)) {
            return false;
        } else {
            PostOfficeParams that = (PostOfficeParams)other;
            if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.dealerNo, that.dealerNo)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        // Combined as name hash * 31 + dealerNo hash, which matches equals comparing the same two
        // fields.
        int nameHash = this.name.hashCode();
        return nameHash * 31 + this.dealerNo.hashCode();
    }

    @NotNull
    public String toString() {
        return "PostOfficeParams(name=" + this.name + ", dealer_no=" + this.dealerNo + ")";
    }
}
