/*
 * Shows how much the user has spent against their limits for this month, today and last month. On
 * view creation it logs a screen view, labels the header button and requests the use state behind
 * a loading view. On success, applyUseState copies the six amounts into the public fields and
 * updateAmountViews renders them as yen text, percentages and progress bars; on failure an alert
 * is shown. The header button opens UsageLimitSettingFragment, and both the toolbar back arrow and
 * check() leave through navigateBack. Every subscription goes into one CompositeDisposable, which
 * onDestroyView clears.
 */
package app.ui.paymentstatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.Logger
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.usagelimit.UsageLimitSettingFragment
import app.util.formatYen
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.DecimalFormat
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as closeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UseStateResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PaymentStatusFragment : Fragment(), ConditionCheck {
    private val disposables = CompositeDisposable()
    /**
     * These amounts hold zero until the request succeeds, and updateAmountViews reads them as they
     * stand, so calling it earlier renders zeros.
     */
    var monthUseAmount: Int = 0
    var monthLimitAmount: Int = 0
    var dailyUseAmount: Int = 0
    var dailyLimitAmount: Int = 0
    var lastMonthUseAmount: Int = 0
    var lastMonthLimitAmount: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_status_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.paymentStatus.rawValue)

        val rightButton = view.findViewById<TextView>(R.id.header_right_button)
        rightButton?.text = getFormattedString(R.string.msg062, getString2(R.string.msg177))
        // Success and error both arrive on the subscriber. Adding the subscription to disposables
        // lets onDestroyView stop a late response from touching views that no longer exist.
        ApiService.self.getUseState()
            .withLoadingView()
            .subscribe(
                {
                    applyUseState(it)
                }, { error ->
                Logger.instance.debug(error)
                getRootActivity().showAlert(message = getString2(R.string.msg605))
            })
            .addTo(disposables)

        val nav = view.findViewById<Toolbar>(R.id.payment_status_navigation_toolbar)
        nav?.setNavigationOnClickListener { navigateBack() }

        val rightButtonTag = view.findViewById<TextView>(R.id.header_right_button)
        rightButtonTag
            ?.throttleClicks()
            ?.subscribe {
                // The flag is passed as a boolean argument under the key "paymentHistoryFlag" for
                // the next fragment to read.
                val bundle = Bundle()
                bundle.putBoolean("paymentHistoryFlag", true)
                val nextFragment = UsageLimitSettingFragment()
                nextFragment.arguments = bundle
                getRootActivity().setContainerOnMe(nextFragment, R.anim.slide_in_right, R.anim.slide_out_left)
            }
            ?.addTo(disposables)
    }

    private fun applyUseState(useStateResponse: UseStateResponse) {
        val data = useStateResponse.data
        monthUseAmount = data.monthly_use.use_amount
        monthLimitAmount = data.monthly_use.limit_amount
        dailyUseAmount = data.daily_use.use_amount
        dailyLimitAmount = data.daily_use.limit_amount
        lastMonthUseAmount = data.last_month_use.use_amount
        lastMonthLimitAmount = data.last_month_use.limit_amount
        updateAmountViews()
    }

    /**
     * Each lookup searches the root activity's view hierarchy rather than this fragment's view,
     * and each is null-safe, so a view that is not found is simply skipped.
     */
    fun updateAmountViews() {
        getRootActivity().findViewById<TextView>(R.id.month_price)?.text = monthUseAmount.formatYen()
        getRootActivity().findViewById<TextView>(R.id.month_limit_price)?.text = monthLimitAmount.formatYen()
        getRootActivity().findViewById<TextView>(R.id.daily_price)?.text = dailyUseAmount.formatYen()
        getRootActivity().findViewById<TextView>(R.id.daily_limit_price)?.text = dailyLimitAmount.formatYen()
        // The division is done in Double, so a zero limit yields Infinity or NaN rather than
        // throwing. The pattern multiplies by 100 and keeps one decimal; for example, 12345 /
        // 50000 = 0.2469 is shown as "24.7%".
        getRootActivity().findViewById<TextView>(R.id.month_chart_percent)?.text = DecimalFormat("##0.0%").format(monthUseAmount.toDouble() / monthLimitAmount)
        getRootActivity().findViewById<TextView>(R.id.last_month_chart_percent)?.text = DecimalFormat("##0.0%").format(lastMonthUseAmount.toDouble() / lastMonthLimitAmount)
        getRootActivity().findViewById<TextView>(R.id.month_chart_percent_limit)?.text =
            "${monthUseAmount.formatYen()} / ${monthLimitAmount.formatYen()}"
        getRootActivity().findViewById<TextView>(R.id.last_month_chart_percent_limit)?.text =
            "${lastMonthUseAmount.formatYen()} / ${lastMonthLimitAmount.formatYen()}"
        getRootActivity().findViewById<ProgressBar>(R.id.month_chart)?.also {
            // The max is set before the progress, so the new progress is not clamped against the
            // bar's previous max. A use of 60000 against a limit of 50000 shows a full bar.
            it.max = monthLimitAmount
            it.progress = monthUseAmount
        }
        getRootActivity().findViewById<ProgressBar>(R.id.last_mont_chart)?.also {
            it.max = lastMonthLimitAmount
            it.progress = lastMonthUseAmount
        }
    }

    /**
     * Handles the check by navigating back itself and then returning false.
     */
    override fun check(): Boolean {
        navigateBack()
        return false
    }

    private fun navigateBack() {
        // The back stack is popped first, and then the container holding this fragment is removed
        // with the reverse slide animation.
        fragmentManager?.popBackStack()
        getRootActivity().closeContainer(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable if the view
        // is created again.
        disposables.clear()
        super.onDestroyView()
        getRootActivity().removeContainer(this)
    }
}
