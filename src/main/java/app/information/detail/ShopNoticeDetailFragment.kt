/*
 * Shows a shop notice through the same getDetailNotice call and layout as the inbox notice detail,
 * and also reveals the shop name. noticeId is a public property read once in onViewCreated, and
 * because it defaults to an empty string a request is made even when it was never set. The image
 * view is made visible only when the response carries an image URL. Both the toolbar and check()
 * go back through navigateBack.
 */
package app.information.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.Logger
import app.context.localizable as getResourceString
import app.context.rootContext
import app.util.DateFormatPattern
import app.util.isSameDay
import app.util.parseDateTime
import app.util.reformatDateTime
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.DetailNoticeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ShopNoticeDetailFragment : Fragment(), ConditionCheck {

    private val disposables = CompositeDisposable()
    var noticeId = ""

    // State
    private fun navigateBack() {
        fragmentManager?.popBackStack()
        rootContext.removeContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // View
    private fun setupToolbar() = rootContext.findViewById<Toolbar>(R.id.detali_information_navigation_toolbar)?.run {
        setNavigationOnClickListener {
            navigateBack()
        }
    }

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_detail_information, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.informationDetail.rawValue)

        ApiService.getDetailNotice(noticeId)
            .singleWithLoadingView()
            .subscribe({ response ->
                response.data.attached_image?.original?.let {
                    bindImage(it)
                }
                bindInformation(response)
            }, { error ->
                Logger.instance.debug(error)
                (error as? BankPayErrorResponse)?.let {
                    rootContext.showAlert(message = it.error_detail_message)
                }
            }).addTo(disposables)

        setupToolbar()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        rootContext.removeContainer(this)
    }

    // Bind
    private fun bindInformation(response: DetailNoticeResponse) {
        rootContext.findViewById<TextView>(R.id.informationTitle)?.text = response.data.title

        // The shop name view is made visible for every notice, whatever shop_name holds.
        rootContext.findViewById<TextView>(R.id.informationShop)?.run {
            visibility = View.VISIBLE
            text = response.data.shop_name
        }

        // send_at is parsed only for the same-day check. The displayed text comes from
        // reformatDateTime on the raw string: the msg500 string and the time pattern for a notice
        // sent today, and dateTimeWithWeekDay otherwise.
        rootContext.findViewById<TextView>(R.id.informationDate)?.text =
            if (response.data.send_at.parseDateTime().isSameDay(Date())) getResourceString(R.string.msg500) + " " + response.data.send_at
                .reformatDateTime(DateFormatPattern.time.pattern)
            else response.data.send_at
                .reformatDateTime(DateFormatPattern.dateTimeWithWeekDay.pattern)

        rootContext.findViewById<TextView>(R.id.informationContent)?.text = response.data.content
    }

    private fun bindImage(imageUrl: String) {
        rootContext.findViewById<GlideImageView>(R.id.informationImage)?.run {
            visibility = View.VISIBLE
            loadUrl(imageUrl, null, R.mipmap.item_no_image)
        }
    }

    // Condition
    override fun check(): Boolean {
        // Navigates back on every call and always returns false.
        navigateBack()
        return false
    }
}
