/*
 * Lists one category's popinfo messages. Once the view exists, it asks PopinfoViewModel to
 * refresh, then fills the adapter with the AdminInformation messages, stores their unread count in
 * the shared BadgeViewModel, and shows or hides the empty label. Each row is drawn as read or
 * unread. Clicking a row marks an unread message as read and then opens its detail screen.
 */
package app.info.tabs

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.context.color
import app.context.localizable
import app.context.rootContext
import app.context.toFormattedString
import app.information.detail.PopinfoMessageFragment
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.iridge.popinfo.sdk.PopinfoUtils
import jp.iridge.popinfo.sdk.data.PopinfoMessage
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.utils.BadgeViewModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.InfoCategory
import jp.pellazo.jp_bank.YuchoPayapp.utils.PopinfoViewModel

/**
 * The bank's notices tab of InformationFragment: the popinfo messages of the bankinfo category
 * (InfoCategory.AdminInformation), newest as the SDK gives them. A row opens PopinfoMessageFragment.
 */
class AdminInformationFragment : Fragment() {

    /**
     * Both view models come from the activity's store, so the unread count written here is the
     * same value InformationFragment reads for its tab badge.
     */
    private val popinfoViewModel by lazy { ViewModelProvider(rootContext).get(PopinfoViewModel::class.java) }
    private val badgeViewModel by lazy { ViewModelProvider(rootContext).get(BadgeViewModel::class.java) }
    /**
     * Holds the row click subscriptions. They are disposed when the view is destroyed, while the
     * adapter and its messages stay with the fragment instance.
     */
    private val disposables = CompositeDisposable()
    private val adapter = MessageAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notice_inbox_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.noticeInboxList)?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // The list is filled only inside this callback, so until it runs the list shows no rows.
        popinfoViewModel.refreshMessages(false) {
            val messages = popinfoViewModel.getCouponMessages(InfoCategory.AdminInformation)
            adapter.messages = messages
            adapter.notifyDataSetChanged()
            // The unread count comes from the same list that was just shown, and is stored before
            // the home badge is refreshed.
            badgeViewModel.currentAdminUnreadNum = popinfoViewModel.getUnreadCount(messages)
            badgeViewModel.refreshHomeBadge()
            // お知らせがない場合はその旨を表示する
            view.findViewById<TextView>(R.id.notice_inbox_zero_label)?.let { label ->
                label.text = toFormattedString(R.string.msg332, localizable(R.string.msg017))
                label.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private inner class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

        var messages: List<PopinfoMessage> = emptyList()

        inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView? = itemView.findViewById(R.id.informationListTitle)
            val contentView: TextView? = itemView.findViewById(R.id.informationListContent)
            val dotView: GlideImageView? = itemView.findViewById(R.id.dotGreen)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
            MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shop_information_table, parent, false))

        override fun getItemCount(): Int = messages.size

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val message = messages[position]
            holder.titleView?.text = message.title
            // Only content typed exactly text/html is parsed, and any other type is shown raw.
            // trim drops the leading and trailing whitespace and newlines left by the conversion,
            // so the preview does not end in blank lines.
            holder.contentView?.text = if (message.contentType == "text/html") HtmlCompat.fromHtml(message.content, HtmlCompat.FROM_HTML_MODE_COMPACT).trim() else message.content
            // 未読は太字・ドット表示
            holder.dotView?.visibility = if (message.read) View.INVISIBLE else View.VISIBLE
            holder.titleView?.typeface = if (message.read) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            holder.contentView?.setTextColor(if (message.read) R.color.lightGreyBlue.color else R.color.black.color)
            holder.itemView.throttleClicks().subscribe {
                // Marking a message read updates four things together: the message object, the
                // SDK's store through setMessageRead, the row's redraw, and the badge view model.
                // A message that is already read skips all four and only opens.
                if (!message.read) {
                    message.read = true
                    PopinfoUtils.setMessageRead(rootContext, message.id)
                    notifyItemChanged(position)
                    badgeViewModel.onPushReceived(InfoCategory.AdminInformation)
                }
                // The detail screen is pushed over this one with a forward slide and receives the
                // message id as a string.
                rootContext.setContainerOnMe(
                    PopinfoMessageFragment().apply { setPopinfoId(message.id.toString()) },
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }.addTo(disposables)
        }
    }
}
