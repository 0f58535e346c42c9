/*
 * Supplies a two-page pager: titles, inactive icons and active icons are parallel two-entry lists
 * indexed by page, and s builds the fragment for each position.
 */
package app.qrcode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;

import app.context.RootContextKt;
import app.qrpayment.read.InstanceHolder;
import app.zalvetra.ZalveTraFragment;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.b0.m;
import kotlin.g0.d.l;

public final class QrCodePagerAdapter extends q {
    /**
     * Index 0 pairs with msg024 and index 1 with msg025 in all three lists, so they must keep the
     * same order and length as titles.
     */
    private List<Integer> activeIcons = m.j(Integer.valueOf(R.mipmap.item_qr_code_active), Integer.valueOf(R.mipmap.item_qr_code_read_active));
    private List<Integer> icons = m.j(Integer.valueOf(R.mipmap.item_qr_code), Integer.valueOf(R.mipmap.item_qr_code_read));
    private final List<String> titles = m.j(RootContextKt.getString(R.string.msg024), RootContextKt.getString(R.string.msg025));

    public QrCodePagerAdapter(androidx.fragment.app.m fragment) {
        super(fragment, 0);
        l.f(fragment, "fragment");
    }

    /**
     * The page count comes from titles, so it is 2.
     */
    @Override // androidx.viewpager.widget.a
    public int d() {
        return this.titles.size();
    }

    // Page 1 is the reader, every other page shows the QR code
    @Override // androidx.fragment.app.q
    public Fragment s(int position) {
        return position != 0 ? position != 1 ? new ZalveTraFragment() : InstanceHolder.INSTANCE.getCache() : new ZalveTraFragment();
    }

    public final List<Integer> getActiveIcons() {
        return this.activeIcons;
    }

    public final List<Integer> getIcons() {
        return this.icons;
    }

    public final List<String> getTitles() {
        return this.titles;
    }
}
