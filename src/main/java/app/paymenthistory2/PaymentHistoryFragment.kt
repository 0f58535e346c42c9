/*
 * Shows one month of payment receipts as a paged list, with a summary row on top and a detail
 * screen opened on tap. The month comes from referenceDate. setupList resets paging, attaches the
 * adapter and requests page 1, and an endless-scroll listener requests each further page through
 * loadReceipts. Each response goes to showReceipts, which appends rows to the adapter, switches
 * between the list and the empty label and sets the toolbar count. Pending requests are held in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package app.paymenthistory2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.context.Logger
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.payment.history.detail.PaymentHistoryDetailFragment
import app.scroll.EndlessScrollListener
import app.util.DateFormatPattern
import app.util.firstDayOfMonth
import app.util.formatWithOffset
import app.util.formatYen
import app.util.isSameDay
import app.util.nextMonth
import app.util.parseDateTime
import app.util.reformatDateTime
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentStatus
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentType
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptsListModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptsListResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PaymentHistoryFragment : Fragment() {
  /**
   * Month to load; any instant within it works, since loadReceipts takes the first day of its
   * month and of the next. A new value takes effect on the next setupList call.
   */
  var referenceDate: Date = Date()
  /**
   * Starts empty; showReceipts appends rows, and resetPaging and setupList empty it again.
   */
  private var adapter = ReceiptAdapter(listOf())
  private val disposables: CompositeDisposable = CompositeDisposable()
  /**
   * Next page number to request. resetPaging sets it to 1 before any request is made, so the
   * initial 0 is never sent.
   */
  private var page: Int = 0

  /**
   * Renders ReceiptsPair rows. Index 0 is always the summary and every later index is one receipt,
   * so the summary must be inserted before any receipt. Assigning or appending to receipts
   * replaces the list, so callers must notify the adapter afterwards.
   */
  class ReceiptAdapter(var receipts: List<ReceiptsPair>) : RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {
    /**
     * Holds the click subscriptions made in onBindViewHolder.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Every lookup is nullable, so each binding step is skipped when the inflated cell lacks that
     * id.
     */
    class ReceiptViewHolder(receiptItemView: View) : RecyclerView.ViewHolder(receiptItemView) {
      val firstItemLayout: ConstraintLayout? = receiptItemView.findViewById(R.id.first_item)
      val nonFirstItemLayout: ConstraintLayout? = receiptItemView.findViewById(R.id.non_first_item)
      // Same id as nonFirstItemLayout, typed as a plain View for click and background handling.
      val nonFirstItemView: View? = receiptItemView.findViewById(R.id.non_first_item)
      val dateView: TextView? = receiptItemView.findViewById(R.id.receiptDate)
      val typeView: TextView? = receiptItemView.findViewById(R.id.receiptType)
      val priceView: TextView? = receiptItemView.findViewById(R.id.receiptPrice)
      val shopView: TextView? = receiptItemView.findViewById(R.id.receiptShop)
      val sumView: TextView? = receiptItemView.findViewById(R.id.payment_sum)
      val campaignIcon: GlideImageView? = receiptItemView.findViewById(R.id.campaign_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.paymenthistory_cell, parent, false)
      return ReceiptViewHolder(view)
    }

    override fun getItemCount(): Int {
      return receipts.size
    }

    override fun getItemId(position: Int): Long {
      return 0L
    }

    /**
     * Index 0 binds the summary: first_item is shown and the receipt part is hidden. Any other
     * index binds receiptsList and is left untouched if that is null.
     */
    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
      val firstItemLayout = holder.firstItemLayout
      if (position == 0) {
        firstItemLayout?.visibility = View.VISIBLE
        holder.nonFirstItemLayout?.visibility = View.GONE
        holder.sumView?.let {
          // A missing summary or total_price shows as zero yen.
          it.text = formatYen(receipts[position].receiptsSummary?.total_price?.toInt() ?: 0)
        }
      } else {
        firstItemLayout?.visibility = View.GONE
        holder.nonFirstItemLayout?.visibility = View.VISIBLE

        receipts[position].receiptsList ?. let {
          holder.dateView?.let { dateTextView ->
            dateTextView.text =
              if (it.paid_at.parseDateTime().isSameDay(Date())) {
                getString2(R.string.msg500)
              } else {
                it.paid_at.reformatDateTime(DateFormatPattern.dateTimeWithWeekDay.pattern)
              }
          }

          holder.priceView?.let { priceTextView ->
            priceTextView.text = formatYen(it.paid_amount)
          }

          holder.typeView?.let { typeTextView ->
            typeTextView.visibility = View.VISIBLE
            // A wallet word wins and gets the msg1065 suffix.
            it.wallet?.payment_type_word?.let { label ->
              typeTextView.text = label + getString2(R.string.msg1065)
            }

            // Without a wallet word, the payment type picks msg040 or msg194; an unknown type
            // hides the label.
            if (it.wallet?.payment_type_word == null) {
              val txt = when (it.payment_type) {
                PaymentType.selfPay.rawValue -> getString2(R.string.msg040)
                PaymentType.instantQr.rawValue -> getString2(R.string.msg040)
                PaymentType.invoiceQr.rawValue -> getString2(R.string.msg194)
                PaymentType.cpm.rawValue -> getString2(R.string.msg040)
                PaymentType.dskBarcode.rawValue -> getString2(R.string.msg194)
                PaymentType.cnsBarcode.rawValue -> getString2(R.string.msg194)
                PaymentType.paybBarcode.rawValue -> getString2(R.string.msg194)
                PaymentType.jpqrStaticQr.rawValue -> getString2(R.string.msg040)
                PaymentType.staticQr.rawValue -> getString2(R.string.msg040)
                else -> null
              }

              if (txt != null) {
                typeTextView.text = txt
              } else {
                typeTextView.visibility = View.GONE
              }
            }
          }

          // Paid and canceled receipts get distinct background, text colours and label style.
          // Canceled ones prefix msg188 to the shop name.
          if (it.status == PaymentStatus.paid.rawValue) {
            holder.shopView?.let { shopTextView ->
              val shopName = it.shop?.name ?: ""
              shopTextView.text = shopName
            }

            holder.nonFirstItemView?.let { itView ->
              itView.setBackgroundColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.white))
            }

            holder.dateView?.let { dateView ->
              dateView.setTextColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.black))
            }

            holder.priceView?.let { priceView ->
              priceView.setTextColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.black))
            }

            holder.typeView?.let { typeView ->
              typeView.setBackgroundResource(R.drawable.corner_radious_background_kelley_green_alpha10)
            }

            holder.typeView?.let { typeView ->
              typeView.setTextColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.jungleGreen))
            }

          } else if (it.status == PaymentStatus.canceled.rawValue) {
            holder.shopView?.let { shopTextView ->
              shopTextView.text = getString2(R.string.msg188) + (it.shop?.name)
            }

            holder.nonFirstItemView?.let { itView ->
              itView.setBackgroundColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.paleGreyTwo))
            }

            holder.dateView?.let { dateView ->
              dateView.setTextColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.blueyGrey))
            }

            holder.priceView?.let { priceView ->
              priceView.setTextColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.blueyGrey))
            }

            holder.typeView?.let { typeView ->
              typeView.setBackgroundResource(R.drawable.corner_radious_background_light_grey_blue_alpha10)
            }

            holder.typeView?.let { typeView ->
              typeView.setTextColor(ContextCompat.getColor(RootActivity.accessor.current(), R.color.battleshipGrey))
            }
          }

          // The campaign icon shows only when a campaign exists, its display_end_at has not passed
          // and it has a url; otherwise it is hidden.
          if (it.giftee_campaign != null) {
            if (it.giftee_campaign.display_end_at.parseDateTime().before(Date())) {
              holder.campaignIcon?.let { iconView ->
                iconView.visibility = View.GONE
              }
            } else if (it.giftee_campaign.url != null) {
              holder.campaignIcon?.let { iconView ->
                iconView.visibility = View.VISIBLE
              }
            } else {
              holder.campaignIcon?.let { iconview ->
                iconview.visibility = View.GONE
              }
            }
          } else {
            holder.campaignIcon?.let { iconview ->
              iconview.visibility = View.GONE
            }
          }

          // Taps are throttled and open the detail screen for this receipt. The subscription goes
          // into the adapter's disposables.
          holder.nonFirstItemView?.let { itView ->
            itView.throttleClicks().subscribe { _ ->
              openReceiptDetail(it)
            }.addTo(disposables)
          }
        }
      }
    }

    /**
     * Opens PaymentHistoryDetailFragment for the receipt id through the root activity, sliding in
     * from the right and out to the left.
     */
    private fun openReceiptDetail(receipt: ReceiptsListModel) {
      val fra = PaymentHistoryDetailFragment()
      fra.setReceiptId(receipt.receipt_id)
      getRootActivity().setContainerOnMe(
        fra,
        R.anim.slide_in_right,
        R.anim.slide_out_left
      )
    }
  }


  /**
   * Appends one page of results and refreshes the screen, finding its views through the root
   * activity. current is the row count before appending, so only the new range is notified. A
   * first page of 20 receipts gives current 0 and total 21 (summary plus 20), inserting 21 rows at
   * 0. A second page of 20 then gives current 21 and total 41, inserting 20 rows at 21.
   */
  private fun showReceipts(receiptsList: ReceiptsListResponse) {

    val current = adapter.receipts.count()

    if (receiptsList.data.count() != 0) {
      // The summary row goes in only once, ahead of the first page that has data, as the adapter's
      // index-0 rule needs.
      if (adapter.receipts.count() == 0) {
        adapter.receipts += listOf(ReceiptsPair(receiptsList.summary, null)) // Insert summary
      }
      receiptsList.data.forEach {
          adapter.receipts += listOf(ReceiptsPair(null, it))
      }
    }

    // Show zero label
    if (adapter.itemCount == 0) {
      // Reached only while no page so far has returned data.
      getRootActivity().findViewById<RecyclerView>(R.id.payment_history_list)?.let {
        it.visibility = View.INVISIBLE
      }

      getRootActivity().findViewById<TextView>(R.id.payment_history_zero_label)?.let {
        it.visibility = View.VISIBLE
      }
    } else {
      val total = adapter.receipts.count()
      // An empty later page leaves total equal to current, so a zero-length range is notified.
      adapter.notifyItemRangeInserted(current, total - current)
      getRootActivity().findViewById<RecyclerView>(R.id.payment_history_list)?.let {
        it.visibility = View.VISIBLE
      }

      getRootActivity().findViewById<TextView>(R.id.payment_history_zero_label)?.let {
        it.visibility = View.INVISIBLE
      }
    }

    // Set the number(toolbar_subtitle)
    if (receiptsList.summary == null) {
      // A response without a summary shows a count of 0.
      getRootActivity().findViewById<TextView>(R.id.toolbar_subtitle)?.let {
        it.text = getFormattedString(R.string.msg013, "0")
      }
    } else {
      getRootActivity().findViewById<TextView>(R.id.toolbar_subtitle)?.let {
        // The count comes from the latest response's total_count, not from the number of rows
        // loaded.
        it.text = getFormattedString(R.string.msg013, receiptsList.summary.total_count.toString())
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    AnalyticsTracker.logScreenView(PageName.paymentHistory.rawValue)

    // Sets the empty-state text and then starts the first load through setupList.
    showZeroLabel()
  }

  private fun loadReceipts() {
    // The range runs from the first day of referenceDate's month to the first day of the following
    // month.
    val begin = referenceDate.firstDayOfMonth().formatWithOffset()
    val end = referenceDate.nextMonth().firstDayOfMonth().formatWithOffset()

    // page++ sends the current number and then advances it. An error rolls it back, so it stays
    // the number of the first page not yet loaded.
    ApiService.self.getReceiptsList(page++, begin, end)
        .withLoadingView()
        .subscribe({ onLoadSuccess(this, it) }, { page--; onLoadError(it) })
        .addTo(disposables)
  }

  private fun showZeroLabel() {
    getRootActivity().findViewById<TextView>(R.id.payment_history_zero_label)?.let {
      it.text = getFormattedString(R.string.msg332, getString2(R.string.msg016))
    }

    setupList()
  }

  /**
   * Restarts at page 1 and empties the rows. loadReceipts then sends 1 and leaves page at 2.
   */
  private fun resetPaging() {
    page = 1
    adapter.receipts = listOf()
    loadReceipts()
  }

  /**
   * Reloads the month held in referenceDate from page 1. The first request is made by resetPaging,
   * before the adapter and scroll listener below are attached.
   */
  fun setupList() {
    resetPaging()
    adapter.receipts = listOf()
    adapter.notifyDataSetChanged()

    getRootActivity().findViewById<RecyclerView>(R.id.payment_history_list)?.let {
      it.setHasFixedSize(true)
      val mgr = LinearLayoutManager(context)
      it.layoutManager = mgr
      it.adapter = adapter
      // Removing earlier listeners keeps repeated setupList calls from stacking listeners that
      // would each request a page.
      it.clearOnScrollListeners()
      // Load the next page when the list is scrolled to its end
      it.addOnScrollListener(EndlessScrollListener(mgr) {
        loadReceipts()
      })
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.payment_history_list_fragment, container, false)
  }

  override fun onDestroyView() {
    // clear disposes in-flight requests so their callbacks no longer reach this screen, and leaves
    // the composite usable if the view is created again.
    disposables.clear()
    super.onDestroyView()
  }

  companion object {
    /**
     * Forwards a loaded page to the given fragment's showReceipts.
     */
    private fun onLoadSuccess(fragment: PaymentHistoryFragment, model: ReceiptsListResponse) {
        fragment.showReceipts(model)
    }

    /**
     * Logs the failure, shows the msg605 alert and resets the toolbar count to 0. loadReceipts
     * rolls the page number back before calling this.
     */
    private fun onLoadError(throwable: Throwable) {
      Logger.instance.debug(throwable)
      getRootActivity().showAlert(
        message = getString2(R.string.msg605)
      )

      // Set the number(toolbar_subtitle)
      getRootActivity().findViewById<TextView>(R.id.toolbar_subtitle)?.let {
        it.text = getFormattedString(R.string.msg013, "0")
      }
    }
  }

}
