package app.notice.inbox

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.context.Logger
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.information.detail.ShopNoticeDetailFragment
import app.scroll.EndlessScrollListener
import app.util.DateFormatPattern
import app.util.isSameDay
import app.util.parseDateTime
import app.util.reformatDateTime
import app.util.throttleClicks
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.InboxesDataModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.InboxesResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.BadgeViewModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.InfoCategory
import java.util.Date

open class InboxFragment : Fragment() {

    open val layoutRes: Int = 0
    open val recyclerViewId: Int = 0
    open val noticeTypes: List<String> = emptyList()

    open val adapter: InboxAdapter = InboxAdapter(emptyList(), 0)
    private val disposables = CompositeDisposable()
    private var page: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutRes, container, false)
    }

    private fun setupRecyclerView() {
        // Paging must be reset before the first load so that request asks for page 1 and the list
        // starts empty.
        resetPaging()
        // The list is looked up on the activity, not this fragment's view. If no view matches,
        // setup is skipped but the first page still loads.
        rootActivity.findViewById<RecyclerView>(recyclerViewId)?.also {
            it.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(context)
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.clearOnScrollListeners()
            // Fetches the next page when the list is scrolled to its end
            it.addOnScrollListener(EndlessScrollListener(layoutManager) { loadInboxes() })
        }

        loadInboxes()
    }

    private fun resetPaging() {
        page = 1
        adapter.items = emptyList()
    }

    private fun loadInboxes() {
        // Sends the current page and then increments it, so each load asks for the next page:
        // after a reset the first call requests 1 and leaves page at 2.
        ApiService.getInboxes(noticeTypes, page++).singleWithLoadingView().subscribe({ onInboxesLoaded(it) }, { onLoadError(it) })
            .addTo(disposables)
    }

    private fun onInboxesLoaded(response: InboxesResponse) {
        // The counts before and after the append give the range of the newly added rows, e.g. 20
        // existing plus 10 new gives 20 and 10.
        val itemCountBeforeAdd: Int = adapter.items.size
        adapter.items = adapter.items.plus(response.data)
        val itemCountAfterAdd: Int = adapter.items.size
        adapter.notifyItemRangeInserted(itemCountBeforeAdd, itemCountAfterAdd - itemCountBeforeAdd)

        val badgeVm = ViewModelProvider(rootActivity).get(BadgeViewModel::class.java)
        // The unread count covers only the pages loaded so far, not the whole inbox.
        badgeVm.setCurrentShopUnreadNum(adapter.items.filter { !it.read }.size)
        badgeVm.refreshHomeBadge()

        // Only fires when no page has returned any item, since the count is taken after the
        // append.
        if (itemCountAfterAdd == 0) onEmptyList()
    }

    private fun onLoadError(e: Throwable) {
        Logger.instance.debug(e)
        (e as? BankPayErrorResponse)?.also {
            rootActivity.showAlert(message = it.error_detail_message)
        }
    }

    /**
     * Hook for subclasses, called when the loaded list is still empty after a page arrives.
     */
    open fun onEmptyList() {
    }

    class InboxAdapter(
        items: List<InboxesDataModel>,
        private val layoutRes: Int
    ) : RecyclerView.Adapter<InboxAdapter.InboxViewHolder>() {

        private val badgeViewModel by lazy { ViewModelProvider(rootActivity).get(BadgeViewModel::class.java) }
        private val disposables = CompositeDisposable()

        var items: List<InboxesDataModel> = items

        class InboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView? = itemView.findViewById(R.id.informationListTitle)
            val contentView: TextView? = itemView.findViewById(R.id.informationListContent)
            val shopNameView: TextView? = itemView.findViewById(R.id.informationListShop)
            val dateView: TextView? = itemView.findViewById(R.id.informationListDate)
            val dotView: GlideImageView? = itemView.findViewById(R.id.dotGreen)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            return InboxViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: InboxViewHolder, position: Int) {
            holder.titleView?.setText(items[position].title)
            holder.contentView?.setText(items[position].content)
            // A notice sent today shows the msg500 string; older ones show a year-month-day date.
            holder.dateView?.setText(
                if (items[position].send_at.parseDateTime().isSameDay(Date())) {
                    getString2(R.string.msg500)
                } else {
                    items[position].send_at.reformatDateTime(DateFormatPattern.yearMonthDay.pattern)
                }
            )
            holder.shopNameView?.setText(items[position].shop_name)

            // Both branches set every style and the dot, because holders are reused and would
            // otherwise keep the previous row's read or unread look.
            if (!items[position].read) {
                holder.dotView?.setVisibility(View.VISIBLE)
                holder.titleView?.setTypeface(Typeface.DEFAULT_BOLD)
                holder.contentView?.setTypeface(Typeface.DEFAULT_BOLD)
                holder.contentView?.setTextColor(ContextCompat.getColor(rootActivity, R.color.black))
                holder.shopNameView?.setTypeface(Typeface.DEFAULT_BOLD)
                holder.shopNameView?.setTextColor(ContextCompat.getColor(rootActivity, R.color.black))
                holder.dateView?.setTypeface(Typeface.DEFAULT_BOLD)
                holder.dateView?.setTextColor(ContextCompat.getColor(rootActivity, R.color.black))
            } else {
                holder.dotView?.setVisibility(View.INVISIBLE)
                holder.titleView?.setTypeface(Typeface.DEFAULT)
                holder.contentView?.setTypeface(Typeface.DEFAULT)
                holder.contentView?.setTextColor(ContextCompat.getColor(rootActivity, R.color.lightGreyBlue))
                holder.shopNameView?.setTypeface(Typeface.DEFAULT)
                holder.shopNameView?.setTextColor(ContextCompat.getColor(rootActivity, R.color.lightGreyBlue))
                holder.dateView?.setTypeface(Typeface.DEFAULT)
                holder.dateView?.setTextColor(ContextCompat.getColor(rootActivity, R.color.lightGreyBlue))
            }

            holder.itemView.throttleClicks().subscribe {
                // Mark the notice as read and update the badge before opening its detail
                if (!items[position].read) {
                    // The flag is changed in place, so the rebind triggered next draws the row in
                    // its read style.
                    items[position].read = true
                    notifyItemChanged(position)
                    badgeViewModel.onPushReceived(InfoCategory.ShopInformation)
                }
                rootActivity.setContainerOnMe(
                    ShopNoticeDetailFragment().apply {
                        noticeId = items[position].notice_id
                    },
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }.addTo(disposables)
        }

        override fun getItemId(position: Int): Long {
            return 0
        }
    }
}
