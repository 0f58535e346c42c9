/*
 * Hosts a ViewPager with one page per Tab entry, and a TabLayout whose tabs each get a custom view
 * holding the title and an unread badge. When the view is created, it shows the counts
 * BadgeViewModel already holds. After that, the counts change only when updateInfoBadgeNumber is
 * called.
 */
package app.info.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.base.Titled
import app.context.localizable
import app.context.rootContext
import app.shop.info.ShopInformationFragment
import com.google.android.material.tabs.TabLayout
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.utils.BadgeViewModel

/**
 * お知らせ（ホームのタブ）. Two tabs over the notices: the bank's notices (the popinfo messages of
 * the bankinfo category) and the shops' notices (the inbox of shop_notice). Each tab shows its unread count, which BadgeViewModel updates through
 * updateInfoBadgeNumber.
 */
class InformationFragment : Fragment(), Titled {

    /**
     * Resolved once when the fragment is constructed, unlike the tab titles, which are resolved
     * when the view is built.
     */
    override val title: String = localizable(R.string.msg017)

    /** The tab positions. */
    enum class Tab(val titleRes: Int) {
        // Entry order is page order: getItem, the tab titles and the badges all index by position,
        // so reordering entries moves page, title and badge together.
        Notice(R.string.msg017),
        Shop(R.string.information_tab_shop)
    }

    /**
     * With this behaviour only the visible page is resumed, and the other page stays started.
     */
    private class InformationPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = Tab.values().size

        override fun getItem(position: Int): Fragment = when (Tab.values()[position]) {
            Tab.Notice -> AdminInformationFragment()
            Tab.Shop -> ShopInformationFragment()
        }

        override fun getPageTitle(position: Int): CharSequence = localizable(Tab.values()[position].titleRes)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.information_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pager = view.findViewById<ViewPager>(R.id.informationPager) ?: return
        pager.adapter = InformationPagerAdapter(childFragmentManager)
        view.findViewById<TabLayout>(R.id.informationTabs)?.let { tabs ->
            tabs.setupWithViewPager(pager)
            // 未読数を表示するタブ
            for (i in 0 until tabs.tabCount) {
                // A custom view replaces the tab's default label, so the title is set again here
                // from the same Tab entry. This loop must run after setupWithViewPager, which
                // creates the tabs.
                tabs.getTabAt(i)?.customView = layoutInflater.inflate(R.layout.information_tab, tabs, false).apply {
                    findViewById<TextView>(R.id.informationTabTitle)?.text = localizable(Tab.values()[i].titleRes)
                }
            }
        }

        // 現在の未読数を表示する
        val badgeViewModel = ViewModelProvider(rootContext).get(BadgeViewModel::class.java)
        updateInfoBadgeNumber(badgeViewModel.currentShopUnreadNum, badgeViewModel.currentAdminUnreadNum)
    }

    /**
     * Shows the unread counts on the tabs; a count of 0 or less hides that tab's badge.
     */
    fun updateInfoBadgeNumber(shopUnreadNum: Int, adminUnreadNum: Int) {
        // Before the view exists, or after it is destroyed, this call does nothing; onViewCreated
        // reads the current counts again when the view is rebuilt.
        val tabs = view?.findViewById<TabLayout>(R.id.informationTabs) ?: return
        setBadge(tabs.getTabAt(Tab.Notice.ordinal), adminUnreadNum)
        setBadge(tabs.getTabAt(Tab.Shop.ordinal), shopUnreadNum)
    }

    private fun setBadge(tab: TabLayout.Tab?, count: Int) {
        tab?.customView?.findViewById<TextView>(R.id.informationTabBadge)?.apply {
            text = count.toString()
            visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }
}
