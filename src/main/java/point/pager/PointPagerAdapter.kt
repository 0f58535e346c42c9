/*
 * Supplies the two pages of the point history pager, earned then used, together with their tab
 * titles.
 */
package point.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.context.localizable
import app.pointhistory.UsedPointHistoryFragment
import app.points.history.EarnedPointHistoryFragment
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * FragmentPagerAdapter calls getItem only for positions that have no fragment already held by the
 * manager, so each page is normally created once.
 */
class PointPagerAdapter(fragment: FragmentManager) : FragmentPagerAdapter(fragment) {

    /**
     * Title order must match the cases in getItem: index 0 is the earned history page, index 1 the
     * used history page.
     */
    val titles: List<String> = listOf(localizable(R.string.msg1111), localizable(R.string.msg1128))

    // ページ数
    override fun getCount(): Int {
        // The page count follows the titles list, so adding a page means adding both a title and a
        // getItem case.
        return titles.size
    }

    // 各ページのFragment
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return EarnedPointHistoryFragment()
            1 -> return UsedPointHistoryFragment()
        }
        // Any position other than 0 or 1 falls back to the earned-points page.
        return EarnedPointHistoryFragment()
    }
}
