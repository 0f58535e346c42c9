/*
 * Supplies the QR pager's two pages with their titles and tab icons. Page 0 shows a
 * ZalveTraFragment, and page 1 shows the reader handed out by InstanceHolder. The icons, active
 * icons and titles are parallel lists indexed by page position.
 */
package app.qrcode

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.context.localizable
import app.qrpayment.read.InstanceHolder
import app.zalvetra.ZalveTraFragment
import jp.pellazo.jp_bank.YuchoPayapp.R

class QrCodePagerAdapter(fragment: FragmentManager) : FragmentPagerAdapter(fragment, 0) {
    /**
     * activeIcons and icons each hold two entries in the same order as titles, so a page added or
     * moved must be changed in all three lists together.
     */
    var activeIcons: List<Int> = listOf(R.mipmap.item_qr_code_active, R.mipmap.item_qr_code_read_active)
        /**
         * Callers can read the icon lists but not replace them.
         */
        private set
    /**
     * Holds the inactive icon forms, matching activeIcons position by position.
     */
    var icons: List<Int> = listOf(R.mipmap.item_qr_code, R.mipmap.item_qr_code_read)
        private set
    /**
     * Titles are looked up once, when the adapter is built, so later string changes are not picked
     * up by an existing adapter.
     */
    val titles: List<String> = listOf(localizable(R.string.msg024), localizable(R.string.msg025))

    override fun getCount(): Int {
        // The page count follows titles, which has two entries, so only positions 0 and 1 are
        // asked for unless titles grows.
        return titles.size
    }

    // Page 1 is the reader, every other page shows the QR code
    override fun getItem(position: Int): Fragment {
        // Position 1 comes from InstanceHolder, which keeps the reader it hands out so RootActivity
        // can reach it after the camera permission answer.
        return when (position) {
            // Each call makes a new ZalveTraFragment; the adapter keeps no reference to it.
            0 -> ZalveTraFragment()
            1 -> InstanceHolder.cache
            else -> ZalveTraFragment()
        }
    }
}
