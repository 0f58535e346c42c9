/*
 * Shows the point history for one selected month across two pager tabs. On view creation it sets
 * the month to now, updates the month arrows and title, and then builds the ViewPager with custom
 * tab views. Tapping the previous or next month area moves currentDate by one month, refreshes the
 * arrows and title, and pushes the date into the earned-points page and the used-points page so
 * they reload. The text color of each tab follows the selected page. check() replaces the root
 * container with HomeFragment opened at the QR screen index.
 */
package point.pager

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.base.ConditionCheck
import app.base.Titled
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.points.history.EarnedPointHistoryFragment
import app.pointhistory.UsedPointHistoryFragment
import app.home.HomeFragment.ScreenIndex
import app.util.DateFormatPattern
import app.util.isSameMonth
import app.util.isSameYear
import app.util.nextMonth
import app.util.previousMonth
import app.util.previousYear
import app.util.throttleClicks
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer

class PointHistoryFragment : Fragment(), Titled, ConditionCheck {

    /**
     * This is resolved once, when the fragment instance is constructed.
     */
    override val title: String = getString2(R.string.msg1139)
    /**
     * It is assigned only in setupToolbarAndTabs, when the tab layout, view and pager are all
     * found and the fragment is added. notifyChildPages reads it, so a month tap before that point
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PointPagerAdapter
    private var selectedMonthStep: Int = 0

    /**
     * This is the month being shown. updateMonthNavigation replaces it, and the month taps then
     * step it one month at a time.
     */
    var currentDate = Date()

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.point_history_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before setupToolbarAndTabs, because the title there formats currentDate.
        updateMonthNavigation(Date())
        setupToolbarAndTabs()
    }

    override fun check(): Boolean {
        getRootActivity().setRootContainer(HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.qrShow)), R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    private fun setupToolbarAndTabs() {
        getRootActivity().findViewById<TextView>(R.id.toolbar_title)?.text =
            SimpleDateFormat(DateFormatPattern.yearMonth.pattern, Locale.JAPAN).format(currentDate)
        getRootActivity().findViewById<ConstraintLayout>(R.id.last_month_area)?.throttleClicks()?.subscribe {
            // The date is updated first, so the title and the child pages both read the new month.
            updateMonthNavigation(currentDate.previousMonth())
            getRootActivity().findViewById<TextView>(R.id.toolbar_title)?.text =
                SimpleDateFormat(DateFormatPattern.yearMonth.pattern, Locale.JAPAN).format(currentDate)
            notifyChildPages()
        }?.addTo(disposables)
        getRootActivity().findViewById<ConstraintLayout>(R.id.next_month_area)?.throttleClicks()?.subscribe {
            updateMonthNavigation(currentDate.nextMonth())
            getRootActivity().findViewById<TextView>(R.id.toolbar_title)?.text =
                SimpleDateFormat(DateFormatPattern.yearMonth.pattern, Locale.JAPAN).format(currentDate)
            notifyChildPages()
        }?.addTo(disposables)

        getRootActivity().findViewById<TabLayout>(R.id.tabLayout)?.let { tabLayout ->

            view?.let { vi ->

                vi.findViewById<ViewPager>(R.id.viewPager)?.let { viewPager ->
                    if (isAdded) {
                        // Using childFragmentManager nests the page fragments under this fragment.
                        adapter = PointPagerAdapter(childFragmentManager)

                        viewPager.adapter = adapter
                        // Setting the limit to the page count keeps every page retained when it
                        // goes off screen, instead of being destroyed.
                        viewPager.offscreenPageLimit = adapter.count
                        tabLayout.setupWithViewPager(viewPager)

                        // tabCount comes from setupWithViewPager, so this assumes adapter.titles
                        // has at least as many entries as there are tabs.
                        for (i in 0..(tabLayout.tabCount - 1)) {
                            val tabView =
                                LayoutInflater.from(tabLayout.context).inflate(R.layout.component_paymenthistory_tab, null) as LinearLayout
                            val tab = tabLayout.getTabAt(i)
                            tab?.customView = tabView
                            val textView = (tabView.findViewById<TextView>(R.id.tabContent))
                            textView?.apply {
                                text = adapter.titles[i]
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            }
                        }

                        // Only page selection matters here; the scroll callbacks are left empty.
                        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(position: Int) {
                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            override fun onPageSelected(position: Int) {
                                updateTabColors(adapter)
                            }
                        })
                        viewPager.currentItem = 0
                        // Colors are applied directly here, so the first page is highlighted
                        // without relying on the listener firing.
                        updateTabColors(adapter)
                    }
                }
            }
        }
    }

    /**
     * Page 0 receives the date as the earned-points page and page 1 as the used-points page. The
     * safe casts skip any page of another type.
     */
    private fun notifyChildPages() {
        ((adapter.getItem(0) as? EarnedPointHistoryFragment))?.let {
            it.currentDate = this.currentDate
            it.setupList()
        }
        (adapter.getItem(1) as? UsedPointHistoryFragment)?.let {
            it.targetDate = this.currentDate
            it.setupRecyclerView()
        }
    }

    // Hides the previous-month button one year back and the next-month button at the current month
    private fun updateMonthNavigation(nextDate: Date) {
        selectedMonthStep = 1
        currentDate = (nextDate)

        // Year and month are compared separately, because a month match alone would hold in any
        // year. For example, browsing back exactly twelve months from the current month hides the
        // previous arrow.
        if (currentDate.isSameYear(Date().previousYear()) && currentDate.isSameMonth(Date().previousYear())) {
            getRootActivity().findViewById<ConstraintLayout>(R.id.last_month_area)?.visibility = View.INVISIBLE
        } else {
            getRootActivity().findViewById<ConstraintLayout>(R.id.last_month_area)?.visibility = View.VISIBLE
        }

        // Once the browsed month reaches the current month and year, the next arrow is hidden, so
        // no future month can be reached.
        if (currentDate.isSameYear(Date()) && currentDate.isSameMonth(Date())) {
            getRootActivity().findViewById<ConstraintLayout>(R.id.next_month_area)?.visibility = View.INVISIBLE
        } else {
            getRootActivity().findViewById<ConstraintLayout>(R.id.next_month_area)?.visibility = View.VISIBLE
        }
    }

    private fun updateTabColors(adapter: PointPagerAdapter) {

        // This returns early if the fragment has no view or the pager is missing.
        val v = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        getRootActivity().findViewById<TabLayout>(R.id.tabLayout)?.also { tabLayout ->

            for (i in 0..(tabLayout.tabCount - 1)) {
                tabLayout.getTabAt(i)?.customView?.also { tabView ->
                    val textView = (tabView.findViewById<TextView>(R.id.tabContent))

                    // With currentItem 1, tab 1 turns kelleyGreen and tab 0 turns coolGrey.
                    if (i == v.currentItem) {
                        tabLayout.context?.also {
                            textView.setTextColor(androidx.core.content.ContextCompat.getColor(it, R.color.kelleyGreen))
                        }

                    } else {
                        tabLayout.context?.also {
                            textView.setTextColor(androidx.core.content.ContextCompat.getColor(it, R.color.coolGrey))
                        }
                    }
                }
            }
        }
    }
}
