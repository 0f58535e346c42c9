/*
 * A pager adapter whose page count is the size of a title list built from string msg015. Every
 * position gets a new PaymentHistoryFragment.
 */
package app.paymenthistory;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;

import app.context.RootContextKt;
import app.paymenthistory2.PaymentHistoryFragment;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.b0.m;

/**
 * ViewPagerのアダプタークラス
 */
public final class ReceiptsPagerAdapter extends q {

    /**
     * The titles are read from the localized strings once, when the adapter is constructed.
     */
    private final List<String> titles = m.b(RootContextKt.getString2(R.string.msg015));

    public ReceiptsPagerAdapter(androidx.fragment.app.m fragment) {
        super(fragment);
    }

    // ページ数
    @Override
    public int d() {
        return titles.size();
    }

    // 各ページのFragment
    @Override
    public Fragment s(int position) {
        // Both branches build the same fragment type, so the position does not change what is
        // created.
        return position == 0 ? new PaymentHistoryFragment() : new PaymentHistoryFragment();
    }
}
