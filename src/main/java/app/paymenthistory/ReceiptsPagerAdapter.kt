/*
 * Supplies the receipts ViewPager with its pages: one PaymentHistoryFragment per title, and titles
 * holds a single localized string, so the pager has one page.
 */
package app.paymenthistory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.context.localizable
import app.paymenthistory2.PaymentHistoryFragment
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * ViewPagerのアダプタークラス
 */
class ReceiptsPagerAdapter(fragment: FragmentManager) : FragmentPagerAdapter(fragment) {

    /**
     * A single title string is passed in, and the page count comes from this list, so its length
     * sets how many pages exist.
     */
    private val titles: List<String> = listOf(localizable(R.string.msg015))

    // ページ数
    override fun getCount(): Int {
        // With one title this returns 1, so getItem is only asked for position 0.
        return titles.size
    }

    // 各ページのFragment
    override fun getItem(position: Int): Fragment {
        // Every position gets a new PaymentHistoryFragment; the position does not change which
        // class is made.
        return if (position == 0) PaymentHistoryFragment() else PaymentHistoryFragment()
    }
}
