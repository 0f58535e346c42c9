/*
 * A pager adapter whose titles come from strings msg1111 and msg1128, and whose page count follows
 * the size of the title list. Position 0 creates an EarnedPointHistoryFragment and position 1
 * creates a UsedPointHistoryFragment.
 */
package point.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;

import app.context.RootContextKt;
import app.points.history.EarnedPointHistoryFragment;
import app.pointhistory.UsedPointHistoryFragment;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.b0.m;

public final class PointPagerAdapter extends q {

    private final List<String> titles = m.j(RootContextKt.getString2(R.string.msg1111), RootContextKt.getString2(R.string.msg1128));

    public PointPagerAdapter(androidx.fragment.app.m fragment) {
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
        switch (position) {
            case 0:
                return new EarnedPointHistoryFragment();
            case 1:
                return new UsedPointHistoryFragment();
        }
        // Any position other than 0 or 1 falls back to a new EarnedPointHistoryFragment.
        return new EarnedPointHistoryFragment();
    }

    /**
     * Exposes the same list that sets the page count.
     */
    public final List<String> getTitles() {
        return titles;
    }
}
