/*
 * Shows the user's current payment account (branch code and account number) and starts the flow
 * for changing it. A tap on the change button profiles the device, sends the profiling session id
 * to the server under the AccountRegistration policy, fetches a one-time code, and then pushes
 * PaymentSettingWebFragment with that code. Each network step runs through singleWithLoadingView.
 * A BankPayErrorResponse ends the chain with an alert. tmxProfilingRetryCount is shared by the
 * click handler and the retry alert, so it decides the flag passed to each profiling attempt. The
 * toolbar arrow and check() both replace the root with HomeFragment on its configuration screen.
 */
package app.payment.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.home.HomeFragment.ScreenIndex
import app.util.singleWithLoadingView
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.dalsaLio.UpdateDalsaLioInfoRequest
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemOnetimeCodeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.DalsaLioProfiler

class PaymentSettingFragment : Fragment(), Titled, ConditionCheck {

    /**
     * Collects the profiling chain and button-click subscriptions added through addTo.
     */
    private val disposables = CompositeDisposable()

    /**
     * Built from the same two strings that onViewCreated writes into changePaymentSettingTitle.
     */
    override val title =
        getFormattedString(R.string.msg062, getString2(R.string.msg133))

    /**
     * Starts at 1 so the first profiling attempt after a tap passes true to profileDevice.
     */
    private var tmxProfilingRetryCount = 1

    private val paymentInfo = PaymentSettingViewModel()

    /**
     * Replaces the root container instead of popping back, so home always opens on its
     * configuration screen and slides in from the left.
     */
    private fun openChangeAccount() {
          getRootActivity().setRootContainer(
            HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.configuration)),
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
    }

    private fun onNavigationClick(view: View) {
        openChangeAccount()
    }

    /**
     * Resets the counter on every tap, so a fresh attempt passes true again even after earlier
     * retries lowered it.
     */
    private fun onChangeAccountClick(event: Unit) {
        tmxProfilingRetryCount = 1
        retryProfiling()
    }

    /**
     * Worked example: after a tap the counter is 1, so profileDevice(true) runs. One retry from
     * the alert makes it 0 and passes false, and a second retry makes it -1, which still passes
     * false. A successful chain hands the VoidResponse from updateDalsaLioSession on to
     * fetchOnetimeCode.
     */
    private fun retryProfiling() {
        val profileObs =
            DalsaLioProfiler
                .profileDevice(tmxProfilingRetryCount > 0)
                .flatMap(this::updateDalsaLioSession)

        profileObs.singleWithLoadingView()
            .subscribe({
                fetchOnetimeCode(it)
            }, {
                handleProfilingError(it)
            }).addTo(disposables)
    }

    /**
     * Only a BankPayErrorResponse that has a non-null detail message produces an alert. Any other
     * throwable, or a null message, ends the flow silently.
     */
    private fun handleProfilingError(e: Throwable) {
        when (e) {
            is BankPayErrorResponse -> {
                val msg = e.error_detail_message ?: return
                getRootActivity().showAlert(message = msg)
            }
        }
    }

    // Returns null after asking the user to retry when profiling gave no session id
    private fun updateDalsaLioSession(result: DalsaLioProfiler.ProfileResult): io.reactivex.SingleSource<VoidResponse>? {
        val session = result.sessionId
        if (session == null) {
            // The secondary action lowers the counter before re-running profiling, so the retry
            // uses the next flag value. Cancel leaves the flow stopped.
            getRootActivity().showAlert(
                message = getString2(R.string.msg601),
                showCancel = true,
                secondaryAction = {
                    tmxProfilingRetryCount -= 1
                    retryProfiling()
                }
            )
        } else {
            return ApiService.self
                .updateDalsaLioInfo(
                    UpdateDalsaLioInfoRequest.PolicyType.AccountRegistration,
                    session
                )
        }
        return null
    }

    /**
     * Runs only after the session update has succeeded. It requests the one-time code behind a
     * loading view.
     */
    private fun fetchOnetimeCode(response: VoidResponse) {
        ApiService.self.getSystemOnetimeCode().singleWithLoadingView()
            .subscribe({
                onOnetimeCodeReceived(it)
            }, {
                handleOnetimeCodeError(it)
            })
    }

    private fun onOnetimeCodeReceived(response: SystemOnetimeCodeResponse) {
        showPaymentSettingWebView(response.data.onetime_code)
    }


    private fun handleOnetimeCodeError(e: Throwable) {
        when (e) {
            is BankPayErrorResponse -> {
                val msg = e.error_detail_message
                getRootActivity().showAlert(message = msg)
            }
        }
    }

    /**
     * The "onetimeCode" key must match the key read in PaymentSettingWebFragment.onCreate. The web
     * page slides in from the bottom on top of this screen.
     */
    private fun showPaymentSettingWebView(codeStr: String) {
        val arguments = Bundle()
        arguments.putString("onetimeCode", codeStr)
        val fragment = PaymentSettingWebFragment()
        fragment.arguments = arguments
        getRootActivity().pushFragment(
            fragment,
            R.anim.slide_in_bottom, R.anim.slide_out_top
        )
    }

    override fun onResume() {
        super.onResume()
        // Listeners are bound in onResume, which runs every time the fragment becomes visible
        // again.
        view?.findViewById<Toolbar>(R.id.toolbar_payment_setting)?.setNavigationOnClickListener {
            onNavigationClick(it)
        }

        // Click events pass through throttleClicks before reaching onChangeAccountClick. The
        // subscription is added to disposables.
        view?.findViewById<LeafButton>(R.id.change_account_button)?.throttleClicks()
            ?.subscribe {
                onChangeAccountClick(it)
            }?.addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged once for each view creation, not for each resume.
        AnalyticsTracker.logScreenView(PageName.paymentAccountSetting.rawValue)

        view.findViewById<TextView>(R.id.changePaymentSettingTitle)?.text =
            getFormattedString(R.string.msg062, getString2(R.string.msg133))

        // The labels are filled inside the callback, once loadPaymentSetting has values, using the
        // view captured from onViewCreated.
        paymentInfo.loadPaymentSetting {
            view.findViewById<TextView>(R.id.payment_kigou_label)?.text = paymentInfo.branchCode
            view.findViewById<TextView>(R.id.payment_number_label)?.text =
                paymentInfo.paymentAccountNumber
        }
    }

    /**
     * Handles a back request by going home, the same way as the toolbar arrow, and then returns
     * false.
     */
    override fun check(): Boolean {
        openChangeAccount()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.payment_setting_fragment, container, false)
    }
}
