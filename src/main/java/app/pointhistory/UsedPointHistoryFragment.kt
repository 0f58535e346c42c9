/*
 * Shows one month's point-use history as a paged list. The first row is a header with the point
 * balance and upcoming expirations, and each later row is one use. Setup runs onViewCreated, then
 * setupZeroLabel, setupRecyclerView, loadFirstPage and loadPage; after that the endless scroll
 * listener calls loadPage for each further page. The fragment and its adapter share state: the
 * adapter's items always begin with a placeholder header detail, and a null pointBalance means the
 * header has not yet been filled from a response. Tapping a use row opens the payment detail
 * screen for that receipt.
 */
package app.pointhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext
import app.payment.history.detail.PaymentHistoryDetailFragment as PaymentHistoryDetail
import app.util.DateFormatPattern
import app.util.click
import app.util.firstDayOfMonth
import app.util.formatWithOffset
import app.util.isSameDay
import app.util.nextMonth
import app.util.parseSimpleDateTime
import app.util.reformatSimpleDateTime
import app.util.singleWithLoadingView as withLoadingView
import app.scroll.EndlessScrollListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentStatus
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointUseConditions
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.ExpirationPoint
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointUseModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointUseResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.UsePointDetail
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import java.util.Date

class UsedPointHistoryFragment : Fragment() {
    /**
     * Next page number to request. loadFirstPage resets it to 1, and each loadPage call sends the
     * current value and then increments it, so the first two calls request pages 1 and 2.
     */
    private var page = 0

    /**
     * Only the month of this date matters, because the query runs from the first day of its month
     * to the first day of the next month. Loading starts from onViewCreated, so it must be set
     * before then.
     */
    var targetDate: Date = Date()

    private val disposables = CompositeDisposable()

    /**
     * Shared by the RecyclerView and the loading code. pointBalance and expirationPoints start
     * null and are filled from the first response after loadFirstPage.
     */
    private var adapter = UsedPointHistoryAdapter(emptyList(), activity, null, null)

    private fun loadPage() {
        // For a targetDate of 15 March the range is 1 March to 1 April, both formatted with
        // formatWithOffset.
        val conditions = PointUseConditions(
                targetDate.firstDayOfMonth().formatWithOffset(),
                targetDate.nextMonth().firstDayOfMonth().formatWithOffset())
        // The post-increment sends the current page and advances the counter, so the next
        // scroll-triggered call asks for the following page. The request runs under the loading
        // view.
        ApiService.usePoints(page++, conditions)
                .withLoadingView()
                .subscribe(
                        { response: PointUseResponse -> this.bindResponse(response.data) },
                        {
                            // Any failure shows the empty-state label, and the list visibility is
                            // left as it was.
                            rootContext.findViewById<TextView>(R.id.use_point_history_zero_label)?.visibility = View.VISIBLE
                            // Only a BankPayErrorResponse that carries a detail message raises an
                            // alert; other errors just show the label.
                            if (it is BankPayErrorResponse) {
                                it.error_detail_message?.let { message -> rootContext.showAlert(message = message) }
                            }
                        })
                .addTo(disposables)
    }

    /**
     * Merges one page of results into the adapter and switches between the list and the
     * empty-state label.
     */
    private fun bindResponse(response: PointUseModel) {
        // Header data is taken only from the first response after loadFirstPage. Later pages find
        // pointBalance already set, so row 0 is redrawn just once.
        if (adapter.pointBalance == null) {
            adapter.pointBalance = response.point_balance
            adapter.expirationPoints = response.expiration_point
            adapter.notifyItemChanged(0)
        }
        // Size before appending, used as the start of the inserted range.
        val previousSize = adapter.items.size
        // An empty list skips the append. A null list passes this check, but the let below then
        // does nothing.
        if (response.use_point_detail?.size != 0) {
            response.use_point_detail?.let {
                for (item in it) {
                    // Appending by building a new list keeps the header placeholder at index 0 and
                    // the uses in response order.
                    adapter.items = adapter.items + item
                }
            }
        }
        // A count of 1 means only the header placeholder is present, so the month has no uses so
        // far and the empty label is shown.
        if (adapter.itemCount == 1) {
            rootContext.findViewById<TextView>(R.id.use_point_history_zero_label)?.visibility = View.VISIBLE
        } else {
            val currentSize = adapter.items.size
            // If the first page returns 20 uses, previousSize is 1 and currentSize is 21, so rows
            // 1 to 20 are inserted. A later empty page inserts zero rows.
            adapter.notifyItemRangeInserted(previousSize, currentSize - previousSize)
            rootContext.findViewById<RecyclerView>(R.id.use_point_history_list)?.visibility = View.VISIBLE
            rootContext.findViewById<TextView>(R.id.use_point_history_zero_label)?.visibility = View.GONE

        }
    }

    /**
     * Placeholder for row 0. onBindViewHolder reads none of its fields at position 0, so the
     * values are never displayed.
     */
    private fun createEmptyDetail(): UsePointDetail {
        return UsePointDetail("", "", "", 0, 0, "", "", "", null, null, null, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on every view creation, including returns from the detail screen.
        AnalyticsTracker.logScreenView(PageName.usedPointHistory.rawValue)
        setupZeroLabel()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.used_point_history_list_fragment, container, false)
    }


    private fun setupZeroLabel() {
        // Sets the empty-state text from string resources, then continues setup. The label only
        // becomes visible through loadPage or bindResponse.
        view?.findViewById<TextView>(R.id.use_point_history_zero_label)?.text = getFormattedString(R.string.msg332, getString2(R.string.msg1128) + getString2(R.string.msg199))
        setupRecyclerView()
    }


    /**
     * Resets paging and header state. Clearing pointBalance lets the next bindResponse fill the
     * header again.
     */
    private fun loadFirstPage() {
        page = 1
        adapter.pointBalance = null
        // The first row is the header showing the point balance
        adapter.items = listOf(createEmptyDetail())
        loadPage()
    }


    fun setupRecyclerView() {
        // Set up recycler view
        rootContext.findViewById<RecyclerView>(R.id.use_point_history_list)?.apply {
            val layoutManager = LinearLayoutManager(this@UsedPointHistoryFragment.activity)
            setLayoutManager(layoutManager)
            setAdapter(this@UsedPointHistoryFragment.adapter)
            // Removing earlier listeners first stops repeated setup from stacking listeners that
            // would each call loadPage.
            clearOnScrollListeners()
            addOnScrollListener(EndlessScrollListener(layoutManager) { loadPage() })
        }
        loadFirstPage()
    }

    /*
       先頭行に保有ポイント、以降の行にポイント利用履歴を表示する
    */
    class UsedPointHistoryAdapter(
            var items: List<UsePointDetail>,
            val fragment: FragmentActivity?,
            var pointBalance: Int?,
            var expirationPoints: List<ExpirationPoint>?
    ) : RecyclerView.Adapter<UsedPointHistoryAdapter.UsedPointHistoryViewHolder>() {

        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsedPointHistoryViewHolder {
            return UsedPointHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.used_point_history_cell, parent, false))

        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * One cell layout serves both roles. Position 0 shows the header area and hides the item
         * area, and other rows do the reverse. Both branches set both visibilities because holders
         * are recycled between positions.
         */
        override fun onBindViewHolder(holder: UsedPointHistoryViewHolder, position: Int) {
            if (position == 0) {
                holder.headerArea?.visibility = View.VISIBLE
                holder.itemArea?.visibility = View.GONE
                // The balance gets thousands separators, and null is shown as 0; for example,
                // 12345 becomes "12,345" before it is placed into the msg1109 format.
                holder.earnedPointText.text = getFormattedString(R.string.msg1109, String.format("%,d", pointBalance ?: 0))
                // shownList is non-null only when expirationPoints and the expired-list view both
                // exist. In that case the summary is shown and a new ExpiredPointAdapter is
                // attached on every bind of row 0.
                val shownList = expirationPoints?.let {
                    holder.monthlySummary.visibility = View.VISIBLE
                    holder.expiredList?.let { expiredList ->
                        expiredList.layoutManager = LinearLayoutManager(fragment)
                        expiredList.adapter = ExpiredPointAdapter(it)
                        expiredList.clearOnScrollListeners()
                        expiredList
                    }

                }
                // Hides the summary when there is no expiration data or no list view; in the
                // second case it was briefly set visible above.
                if (shownList == null) {
                    holder.monthlySummary.visibility = View.GONE
                }

            } else {
                holder.headerArea?.visibility = View.GONE
                holder.itemArea?.visibility = View.VISIBLE
                // Uses begin at index 1, because index 0 holds the header placeholder.
                val item = items[position]
                // 当日の利用は日付の代わりに文言を表示する
                holder.dateText?.text = if (item.used_at.parseSimpleDateTime().isSameDay(Date())) {
                    getString2(R.string.msg500)
                } else {
                    item.used_at.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern)
                }
                holder.pointText?.text = getFormattedString(R.string.msg1109, String.format("%,d", item.use_point))
                // Canceled uses get a prefix before the shop name, a pale background and grey date
                // and point text.
                if (item.status == PaymentStatus.canceled.rawValue) {
                    holder.titleText?.text = getString2(R.string.msg188) + item.shop_name
                    holder.itemArea?.setBackgroundColor(ContextCompat.getColor(RootActivity.getActivity(), R.color.paleGreyTwo))
                    holder.dateText?.setTextColor(ContextCompat.getColor(RootActivity.getActivity(), R.color.blueyGrey))
                    holder.pointText?.setTextColor(ContextCompat.getColor(RootActivity.getActivity(), R.color.blueyGrey))

                } else {
                    // Restores the defaults captured in the holder. This is needed because a
                    // recycled holder may still carry the grey styling from a canceled row.
                    holder.titleText?.text = item.shop_name
                    holder.itemArea?.background = holder.defaultItemBackground?.newDrawable()
                    holder.defaultDateColors?.let { holder.dateText?.setTextColor(it) }
                    holder.defaultPointColors?.let { holder.pointText?.setTextColor(it) }
                }
                // Each bind subscribes a click handler. It opens the detail screen in non-payment
                // mode for this row's receipt_id, with slide-in and slide-out animations.
                holder.itemArea.click().subscribe {
                    // 明細画面を開く
                    val detailFragment = PaymentHistoryDetail()
                    detailFragment.apply {
                        setPaymentDetailMode(false)
                        setReceiptId(item.receipt_id)
                    }
                    rootContext.setContainerOnMe(detailFragment, R.anim.slide_in_right, R.anim.slide_out_left)
                }.addTo(CompositeDisposable())


            }
        }

        /**
         * Holds the header views and the item views of the shared cell. onBindViewHolder decides
         * which group is visible.
         */
        class UsedPointHistoryViewHolder(receiptItemView: View) : RecyclerView.ViewHolder(receiptItemView) {
            val headerArea = itemView.findViewById<ConstraintLayout>(R.id.header_area)
            val earnedPointText = itemView.findViewById<TextView>(R.id.use_earned_point_text)
            val monthlySummary = itemView.findViewById<ConstraintLayout>(R.id.use_monthly_summary)
            val expiredList = itemView.findViewById<RecyclerView>(R.id.use_point_expired_list)
            val itemArea = itemView.findViewById<ConstraintLayout>(R.id.item_area)
            val dateText = itemView.findViewById<TextView>(R.id.receipt_date)
            val pointText = itemView.findViewById<TextView>(R.id.receipt_point)
            val titleText = itemView.findViewById<TextView>(R.id.receipt_title)
            /**
             * Captured once, when the holder is created, so a recycled cell can be reset.
             * newDrawable creates a fresh drawable from this state for each reset.
             */
            val defaultItemBackground = itemArea?.background?.constantState
            val defaultDateColors = dateText?.textColors
            val defaultPointColors = pointText?.textColors
        }
    }


    /**
     * Lists each expiring amount inside the header row, one cell per ExpirationPoint, in list
     * order.
     */
    class ExpiredPointAdapter(val points: List<ExpirationPoint>) : RecyclerView.Adapter<ExpiredPointAdapter.ExpiredPointViewHolder>() {

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getItemCount(): Int {
            return points.size
        }

        override fun onBindViewHolder(holder: ExpiredPointViewHolder, position: Int) {
            // The expiration date is reformatted with the yearMonthDayInJa pattern and then
            // wrapped in the msg1131 format.
            holder.expiredDateView?.text = getFormattedString(R.string.msg1131, points[position].expiration_date.reformatSimpleDateTime(DateFormatPattern.yearMonthDayInJa.pattern))
            // The amount gets thousands separators, as the balance does in the header.
            holder.expiredPointView?.text = getFormattedString(R.string.msg1109, String.format("%,d", points[position].point_amount))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpiredPointViewHolder {
            return ExpiredPointViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.point_expired_cell, parent, false))

        }

        /**
         * Looks up the date view and the amount view of one expiration cell.
         */
        class ExpiredPointViewHolder(receiptItemView: View) : RecyclerView.ViewHolder(receiptItemView) {
            val expiredDateView = itemView.findViewById<TextView>(R.id.expired_date)
            val expiredPointView = itemView.findViewById<TextView>(R.id.expired_point)
        }

    }
}
