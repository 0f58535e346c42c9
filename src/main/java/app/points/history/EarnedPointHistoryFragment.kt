/*
 * Shows a month's earned-point history in a RecyclerView whose first row is a summary header and
 * whose later rows are individual grants, loaded page by page from ApiService.grantPoints.
 * onViewCreated sets the empty-state text and calls setupList, which attaches the shared
 * EarnedPointHistoryAdapter and an endless-scroll listener. resetAndFetch then seeds a placeholder
 * row and requests page 1. Each response goes through bindValue, which stores the header model
 * once and appends the new rows, while later pages arrive through the scroll listener calling
 * fetchHistory. The header row can hold a nested ExpiredPointAdapter list of expiring points, and
 * tapping a row opens an alert or a detail fragment through rootContext.
 */
package app.points.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.PointEarnedAlertFragment
import app.context.localizable as getString2
import app.context.localizable
import app.context.toFormattedString as getFormattedString
import app.context.rootContext
import app.points.detail.EarnedPointDetailFragment
import app.scroll.EndlessScrollListener
import app.util.DateFormatPattern as DateFormat
import app.util.click
import app.util.firstDayOfMonth
import app.util.formatWithOffset
import app.util.isSameDay
import app.util.nextMonth
import app.util.parseSimpleDateTime
import app.util.reformatSimpleDateTime
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointGrantConditions
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.ExpirationPoint
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointAmountDetail
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointGrantModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointGrantResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.UserPointTransactionType
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class EarnedPointHistoryFragment : Fragment() {

    /**
     * Lists the points due to expire, one point_expired_cell per ExpirationPoint, inside the
     * header row of the history list.
     */
    class ExpiredPointAdapter(val list: List<ExpirationPoint>) : RecyclerView.Adapter<ExpiredPointAdapter.ExpiredPointViewHolder>() {

        class ExpiredPointViewHolder(receiptItemView: View) : RecyclerView.ViewHolder(receiptItemView) {
            private val expiredDateText = receiptItemView.findViewById<TextView>(R.id.expired_date)
            private val expiredPointText = receiptItemView.findViewById<TextView>(R.id.expired_point)

            val expiredDateView: TextView?
                get() = expiredDateText

            val expiredPointView: TextView?
                get() = expiredPointText
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpiredPointViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.point_expired_cell, parent, false)
            return ExpiredPointViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ExpiredPointViewHolder, position: Int) {
            with(holder) {
                // The expiration date string is reformatted to the Japanese year-month-day pattern
                // and placed into msg1131. The amount uses %,d grouping, so 12345 shows as 12,345
                // under a comma-grouping default locale.
                expiredDateView?.text = getFormattedString(R.string.msg1131, list[position].expiration_date.reformatSimpleDateTime(DateFormat.yearMonthDayInJa.pattern))
                expiredPointView?.text = getFormattedString(R.string.msg1109, "%,d".format(list[position].point_amount))
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun getItemId(position: Int): Long {
            return 0
        }
    }

    /**
     * Position 0 is a header built from model, and each later position shows list[position]. The
     * list therefore carries a placeholder at index 0 so that data indexes match adapter
     * positions. currentDate only supplies the month shown in the header labels.
     */
    class EarnedPointHistoryAdapter(var list: List<PointAmountDetail>, val activity: FragmentActivity?, var model: PointGrantModel?, var currentDate: Date) : RecyclerView.Adapter<EarnedPointHistoryAdapter.EarnedPointViewHolder>() {

        class EarnedPointViewHolder(receiptItemView: View) : RecyclerView.ViewHolder(receiptItemView) {

            val headerArea = receiptItemView.findViewById<ConstraintLayout>(R.id.header_area)
            val earnedPointText = receiptItemView.findViewById<TextView>(R.id.earned_point_text)
            val monthlySummary = receiptItemView.findViewById<ConstraintLayout>(R.id.earned_monthly_summary)
            val monthlySumPointGroup = receiptItemView.findViewById<ConstraintLayout>(R.id.monthly_sum_point_group)
            val monthlySumLabel = receiptItemView.findViewById<TextView>(R.id.monthly_sum_label)
            val monthlySumText = receiptItemView.findViewById<TextView>(R.id.monthly_sum_text)
            val expiredList = receiptItemView.findViewById<RecyclerView>(R.id.earned_point_expired_list)

            val itemArea = receiptItemView.findViewById<ConstraintLayout>(R.id.item_area)
            val receiptDate = receiptItemView.findViewById<TextView>(R.id.receipt_date)
            val receiptPoint = receiptItemView.findViewById<TextView>(R.id.receipt_point)
            val receiptTitle = receiptItemView.findViewById<TextView>(R.id.receipt_title)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EarnedPointHistoryAdapter.EarnedPointViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.earned_point_history_cell, parent, false)
            return EarnedPointHistoryAdapter.EarnedPointViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: EarnedPointViewHolder, position: Int) {
            // 先頭行はサマリー表示、以降は履歴行
            if (position == 0) {
                with(holder) {
                    headerArea?.visibility = View.VISIBLE
                    itemArea?.visibility = View.GONE
                }

                // With a model, the balance is always shown, while the monthly-sum group and the
                // expiring list appear only when their fields are present. monthlySummary becomes
                // visible if either one is.
                model?.also { model ->

                    holder.earnedPointText.text = getFormattedString(
                        R.string.msg1109,
                        "%,d".format(model.point_balance)
                    )

                    // Runs only when total_grant_point_amount is non-null. Inside, this is the
                    // converted Int, so 1500 is written as 1,500 in msg1109.
                    model.total_grant_point_amount?.toInt()?.run {
                        holder.monthlySummary.visibility = View.VISIBLE

                        with(holder) {
                            monthlySumPointGroup.visibility = View.VISIBLE

                            holder.monthlySumText.text = getFormattedString(R.string.msg1109, "%,d".format(this@run))

                            monthlySumLabel.text = getFormattedString(R.string.msg1130, SimpleDateFormat(DateFormat.yearMonthInJa.pattern, Locale.JAPAN).format(currentDate))

                            // The alert receives the same month label plus the normal and campaign
                            // totals. Each total falls back to 0 when null, so a missing campaign
                            // total still opens the alert.
                            monthlySumPointGroup.click()
                                .subscribe {
                                    rootContext.setContainerOnMe(
                                        PointEarnedAlertFragment().withArgs(
                                            PointEarnedAlertFragment.Args(
                                                getFormattedString(R.string.msg1130, SimpleDateFormat(DateFormat.yearMonthInJa.pattern, Locale.JAPAN).format(currentDate)),
                                                model.total_normal_point_amount?.toInt() ?: 0,
                                                model.total_campaign_point_amount?.toInt() ?: 0
                                            )
                                        ),
                                        FragmentTransaction.TRANSIT_NONE,
                                        FragmentTransaction.TRANSIT_NONE
                                    )

                                }
                                .addTo(CompositeDisposable())
                        }

                    }

                    model.expiration_point?.let {
                        if (it.size > 0) {
                            holder.monthlySummary.visibility = View.VISIBLE
                            // The nested list gets a fresh ExpiredPointAdapter each time the
                            // header is bound, and its scroll listeners are cleared.
                            with(holder.expiredList) {
                                visibility = View.VISIBLE

                                with(this) {
                                    setHasFixedSize(true)
                                    layoutManager = LinearLayoutManager(activity)
                                    val expiredAdapter = ExpiredPointAdapter(it)
                                    adapter = expiredAdapter
                                    clearOnScrollListeners()
                                }
                            }
                        }
                    }
                } ?: run {
                    // Without a model, as right after setupList resets it, the header shows a zero
                    // balance and hides every summary section, so a recycled header does not keep
                    // earlier values.
                    with(holder) {

                        earnedPointText.text = getFormattedString(
                            R.string.msg1109,
                            "%,d".format(0)
                        )

                        monthlySummary.visibility = View.GONE
                        monthlySumPointGroup.visibility = View.GONE
                        expiredList.visibility = View.GONE
                    }
                }
            } else {
                with(holder) {
                    headerArea?.visibility = View.GONE
                    itemArea?.visibility = View.VISIBLE

                    // The click handler captures position at bind time and passes that list entry
                    // to the detail fragment, which slides in from the right.
                    itemArea.click() // 詳細ページへの遷移用。
                        .subscribe {
                            val earnedPointDetailFragment = EarnedPointDetailFragment()
                            earnedPointDetailFragment.setPointAmountDetail(list[position])
                            rootContext.setContainerOnMe(earnedPointDetailFragment, R.anim.slide_in_right, R.anim.slide_out_left)

                        }.addTo(CompositeDisposable())

                    val item = list[position]

                    receiptPoint?.text = getFormattedString(
                        R.string.msg1109,
                        "%,d".format(item.grant_point)
                    )
                    // A grant whose target_date falls on the current day is labelled with msg500
                    // instead of a date. Any other day is reformatted to the year-month-day
                    // pattern.
                    receiptDate?.text =
                        if (item.target_date.parseSimpleDateTime().isSameDay(Date()))
                            getString2(R.string.msg500)
                        else item.target_date.reformatSimpleDateTime(DateFormat.yearMonthDay.pattern)

                    // The title comes from the settlement's shop name, or from the campaign name
                    // when there is no settlement_point. For the earnCanceled type, the msg188
                    // text is prefixed to either one.
                    item.settlement_point?.run {
                        receiptTitle?.text = if (item.user_point_transaction_type == UserPointTransactionType.earnCanceled.rawValue)
                            getString2(R.string.msg188) + this.shop_name
                        else this.shop_name
                    } ?: kotlin.run {
                        item.campaign_point?.run {
                            receiptTitle?.text = if (item.user_point_transaction_type == UserPointTransactionType.earnCanceled.rawValue)
                                getString2(R.string.msg188) + this.campaign_name
                            else this.campaign_name
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun getItemId(position: Int): Long {
            return 0
        }
    }

    /**
     * Holds the API subscriptions made by fetchHistory.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Page number for the next request; fetchHistory sends the current value and then increments
     * it.
     */
    private var page = 0
    /**
     * The month being shown. setupList copies it into the adapter, and fetchHistory derives the
     * query range from it.
     */
    var currentDate: Date = Date()

    private var adapter: EarnedPointHistoryAdapter = EarnedPointHistoryAdapter(listOf(), activity, null, currentDate)

    /**
     * Merges one page of results into the adapter. The header model is taken only from the first
     * response after a reset, because later pages leave a non-null model untouched. Rows are
     * appended in the order received.
     */
    private fun bindValue(model: PointGrantModel) {
        if (adapter.model == null) {
            adapter.model = model
            adapter.notifyItemChanged(0)
        }

        // The size is taken before appending, so the range passed on covers only the new rows.
        // With the placeholder plus 20 new entries this is 1 and 20.
        val currentCount = adapter.list.size

        // A null or empty page adds nothing, so the inserted range computed below may be zero rows
        // long.
        model.point_amount_detail?.run r@ {
            if (this.size != 0) {
                this.forEach {
                    adapter.list = adapter.list.plus(it)
                }
            } else return@r
        }

        // ヘッダー行のみの場合は履歴なし
        if (adapter.itemCount == 1) {
            // The label's text was already set in showZeroLabel, so here only its visibility
            // changes.
            rootContext.findViewById<TextView>(R.id.point_history_zero_label)?.visibility = View.VISIBLE
        } else {
            // Only the new rows are announced, so existing rows, including the header, are not
            // rebound.
            adapter.notifyItemRangeInserted(currentCount, adapter.list.size - currentCount)
                rootContext.findViewById<RecyclerView>(R.id.earned_point_history_list)?.visibility = View.VISIBLE
                rootContext.findViewById<TextView>(R.id.point_history_zero_label)?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.earnedPointHistory.rawValue)
        // showZeroLabel goes on to call setupList, so creating the view also starts the first
        // fetch.
        showZeroLabel()
    }

    private fun showZeroLabel() {
        // The zero label's text is msg332 filled with msg1111 followed by msg199.
        view?.findViewById<TextView>(R.id.point_history_zero_label)
            ?.text = getFormattedString(
            R.string.msg332,
            getString2(R.string.msg1111) + getString2(
                R.string.msg199
            )
        )

        setupList()
    }

    /**
     * Starts a fresh load: the list becomes just the placeholder header row, and the request goes
     * out for page 1.
     */
    private fun resetAndFetch() {
        page = 1
        adapter.list = listOf<PointAmountDetail>(createEmptyDetail())
        fetchHistory()
    }

    private fun fetchHistory() {
        // The request covers the first day of currentDate's month up to the first day of the
        // following month, both formatted with an offset; a mid-March date gives March 1 to April
        // 1. After resetAndFetch this sends page 1 and leaves page at 2 for the scroll listener's
        // next call.
        ApiService.grantPoints(
            page++,
            PointGrantConditions(
                currentDate.firstDayOfMonth().formatWithOffset(),
                currentDate.nextMonth()
                    .firstDayOfMonth().formatWithOffset()
            )
        )
            .withLoadingView()
                .subscribe(
                { handleResponse(it) },
                { handleError(it) }
            )
            .addTo(compositeDisposable)
    }

    private fun handleResponse(response: PointGrantResponse) {
        bindValue(response.data)
    }

    private fun handleError(error: Throwable) {
        // On failure the empty label is shown. An alert appears only when the error is a
        // BankPayErrorResponse carrying a detail message; other errors show only the label.
        rootContext.findViewById<TextView>(R.id.point_history_zero_label)?.visibility = View.VISIBLE

        (error as? BankPayErrorResponse)?.error_detail_message?.let {
            rootContext.showAlert(message = it)
        }
    }

    // ヘッダー行用のダミー要素
    private fun createEmptyDetail(): PointAmountDetail {
        // These values are never displayed, because position 0 is always rendered from the header
        // model.
        return PointAmountDetail(0, "", "", null, null)
    }

    /**
     * Looks up the list through rootContext, clears the adapter's model and rows, and gives it the
     * fragment's currentDate before rebinding it, so calling this again starts the month over. The
     * scroll listeners are cleared first, so only one endless-scroll listener triggers
     * fetchHistory.
     */
    fun setupList() {
        rootContext.findViewById<RecyclerView>(R.id.earned_point_history_list)?.apply {
            this@EarnedPointHistoryFragment.adapter.apply {
                currentDate = this@EarnedPointHistoryFragment.currentDate
                model = null
                list = listOf()
            }

            with(this@apply) {
                val rc_layoutManager = LinearLayoutManager(activity)
                layoutManager = rc_layoutManager
                adapter = this@EarnedPointHistoryFragment.adapter
                clearOnScrollListeners()
                addOnScrollListener(EndlessScrollListener(rc_layoutManager) { fetchHistory() })
            }
        }

        resetAndFetch()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        // Only inflates the layout; the list is wired up later from onViewCreated.
        return inflater.inflate(R.layout.earned_point_history_list_fragment, container, false)
    }
}
