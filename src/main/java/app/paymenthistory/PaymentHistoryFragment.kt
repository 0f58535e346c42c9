/*
 * Shows payment history one month at a time. The fragment inflates a layout holding a ViewPager
 * and wires the activity's shared toolbar controls: previous/next month areas, a button area, a
 * menu label and an icon. currentDate is the state they share. A month click sets it through
 * updateCurrentMonth, which also toggles the arrows, then rewrites the toolbar title and calls
 * reloadHistory to pass the month to the first pager page. onViewCreated runs updateCurrentMonth
 * before setupViews, so the arrows are already correct on first display. All click subscriptions
 * go into one CompositeDisposable, which is cleared in onDestroyView.
 */
package app.paymenthistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.base.ConditionCheck
import app.base.Titled
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.home.HomeFragment as Navigation
import app.paymenthistory2.PaymentHistoryFragment as PaymentHistoryListFragment
import app.ui.paymentstatus.ReceiptsStore
import app.util.DateFormatPattern
import app.util.click
import app.util.isSameMonth
import app.util.isSameYear
import app.util.nextMonth
import app.util.previousMonth
import app.util.previousYear
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PaymentHistoryFragment : Fragment(), Titled, ConditionCheck {

    override val title = getString2(R.string.msg016)
    private val disposables = CompositeDisposable()
    lateinit var adapter: ReceiptsPagerAdapter
    /**
     * Starts at the present moment and is written only by updateCurrentMonth; other classes can
     * read it but not set it.
     */
    var currentDate = Date()
        private set
    private var dateChanged = 0

    private fun setupViews() {
        // The toolbar controls belong to the root activity, not to this fragment's layout. That is
        // why each lookup goes through getRootActivity and is null-safe, and a missing view is
        // simply skipped.
        getRootActivity().findViewById<TextView>(R.id.toolbar_title)?.let { view ->
            val simpleDateFormat = SimpleDateFormat(DateFormatPattern.yearMonth.pattern, Locale.JAPAN)
            view.text = simpleDateFormat.format(this.currentDate)
        }

        getRootActivity().findViewById<ConstraintLayout>(R.id.last_month_area)?.run {
            click().subscribe {
                // The date is updated first so the title and the reload below both use the new
                // month, and the arrow visibility is already adjusted by the time the list
                // refreshes.
                updateCurrentMonth(currentDate.previousMonth())
                getRootActivity().findViewById<TextView>(R.id.toolbar_title)?.text =
                    SimpleDateFormat(DateFormatPattern.yearMonth.pattern, Locale.JAPAN).format(currentDate)
                reloadHistory()
            }.addTo(disposables)
        }
        getRootActivity().findViewById<ConstraintLayout>(R.id.next_month_area)?.run {
            click().subscribe {
                updateCurrentMonth(currentDate.nextMonth())
                getRootActivity().findViewById<TextView>(R.id.toolbar_title)?.text =
                    SimpleDateFormat(DateFormatPattern.yearMonth.pattern, Locale.JAPAN).format(currentDate)
                reloadHistory()
            }.addTo(disposables)
        }
        getRootActivity().findViewById<ConstraintLayout>(R.id.buttonArea)?.run {
            visibility = View.VISIBLE
            click().subscribe {
                // Opens the ReceiptsStore holder as the container, sliding in from the right.
                getRootActivity().setContainerOnMe(ReceiptsStore.getHolder(), R.anim.slide_in_right, R.anim.slide_out_left)
            }.addTo(disposables)
        }

        getRootActivity().findViewById<TextView>(R.id.textViewMenuButton)?.let {
            it.text = getString2(R.string.msg021)
        }
        getRootActivity().findViewById<GlideImageView>(R.id.menuIcon)?.let {
            it.setImageResource(R.mipmap.item_arrow_right)
        }

        // The pager sits in this fragment's own layout, so if there is no view yet, setup stops
        // here without creating the adapter or colouring the tabs.
        val viewPager = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        if (isAdded) {
            adapter = ReceiptsPagerAdapter(childFragmentManager)
            viewPager.adapter = adapter
            // Setting the limit to the page count keeps every page attached once it is created,
            // instead of destroying distant pages while swiping.
            viewPager.offscreenPageLimit = adapter.count
            viewPager.currentItem = 0
            // Tab colours are set only here, with page 0 selected, so the first tab is green and
            // the rest are grey.
            updateTabColors(adapter)
        }
    }

    private fun reloadHistory() {
        // The safe cast means that if page 0 is not the list fragment, reloadHistory silently does
        // nothing.
        val listFragment = adapter.getItem(0) as? PaymentHistoryListFragment
        listFragment?.referenceDate = currentDate
        listFragment?.setupList()
    }

    private fun updateCurrentMonth(date: Date) {
        this.dateChanged = 1
        currentDate = date
        // Hide the arrows at the oldest (one year back) and the newest (current) month.
        if (currentDate.isSameYear(Date().previousYear()) && currentDate.isSameMonth(Date().previousYear())) {
            // Both year and month must match the date one year back. For example, when viewing the
            // same calendar month of the previous year, the previous arrow becomes invisible.
            getRootActivity().findViewById<ConstraintLayout>(R.id.last_month_area)?.visibility = View.INVISIBLE
        } else {
            getRootActivity().findViewById<ConstraintLayout>(R.id.last_month_area)?.visibility = View.VISIBLE
        }
        // Together with the check above, this bounds arrow navigation to thirteen months, from the
        // same month one year ago through the current month.
        if (currentDate.isSameYear(Date()) && currentDate.isSameMonth(Date())) {
            getRootActivity().findViewById<ConstraintLayout>(R.id.next_month_area)?.visibility = View.INVISIBLE
        } else {
            getRootActivity().findViewById<ConstraintLayout>(R.id.next_month_area)?.visibility = View.VISIBLE
        }
    }

    private fun updateTabColors(adapter: ReceiptsPagerAdapter) {
        val viewPager = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        val tabLayout = getRootActivity().findViewById<TabLayout>(R.id.tabLayout) ?: return
        // Tabs without a custom view are skipped, and only the tab whose index equals the pager's
        // current item gets the highlight colour.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i) ?: continue
            val customView = tab.customView ?: continue
            val tabContent = customView.findViewById<TextView>(R.id.tabContent)
            val context = tabLayout.context
            if (i == viewPager.currentItem) {
                context?.let { tabContent.setTextColor(ContextCompat.getColor(it, R.color.kelleyGreen)) }
            } else {
                context?.let { tabContent.setTextColor(ContextCompat.getColor(it, R.color.coolGrey)) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateCurrentMonth(Date())
        setupViews()
    }

    override fun check(): Boolean {
        // Replaces the root container with the home screen opened at its qrShow index, sliding in
        // from the left, and then always returns false.
        getRootActivity().setRootContainer(
            HomeFragment().withArgument(HomeFragment.Argument(Navigation.ScreenIndex.qrShow)),
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_history_fragment, container, false)
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the composite usable, so the subscriptions that
        // setupViews makes again when the view is recreated are still tracked.
        disposables.clear()
        super.onDestroyView()
    }
}
