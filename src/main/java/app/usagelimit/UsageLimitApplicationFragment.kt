/*
 * Shows a form for applying for usage limits above what the app itself can set, and sends the
 * confirmed amounts to the server as a contact message. onViewCreated logs the screen and calls
 * bindViews, which sets up the inputs, the cap labels and the throttled send button. A click runs
 * onClickSendButton, which validates both amounts against the remote-config in-app maxima and the
 * fixed caps, then asks for confirmation. sendLimitRequest posts the text with a loading view, and
 * the success alert leads to completedApplication, which removes this form and the latest
 * UsageLimitSettingFragment. All Rx subscriptions share one CompositeDisposable, and the back
 * paths go through check and dismissForm.
 */
package app.usagelimit

import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.hideKeyboard
import app.context.localizable
import app.context.rootContext
import app.util.throttleClicks as click
import app.util.closeSoftKeyboard
import app.util.formatYen
import app.util.removeYenAndCommas
import app.util.urlEncodeKeepSymbols as urlEncode
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerById
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as removeWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.PriceCustomEditText.PriceCustomEditText
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager

class UsageLimitApplicationFragment: Fragment(), ConditionCheck {

    private val disposables = CompositeDisposable()

    private val maxDigits = 12
    /**
     * Remote-config maxima the user can already set inside the app; toInt drops any fraction, and
     * amounts within both of these need no application.
     */
    private val maxMonthlyLimit = RemoteConfigManager.getDouble(RemoteConfigManager.RemoteConfigDouble.MaxMonthlyPaymentLimitAmountInAppSetting).toInt()
    private val maxDailyLimit = RemoteConfigManager.getDouble(RemoteConfigManager.RemoteConfigDouble.MaxDailyPaymentLimitAmountInAppSetting).toInt()
    /**
     * Fixed upper bounds for an application; they are checked only after the in-app maxima and the
     * monthly-versus-daily order.
     */
    private val monthlyCap = 5000000
    private val dailyCap = 2000000

    /**
     * Finds the last UsageLimitSettingFragment in the fragment list, slides this form out, then
     * removes that fragment's container by id; when there is none, the null entry is skipped.
     */
    private fun completedApplication() {
        val confirmFragments = rootContext.supportFragmentManager.fragments.filterIsInstance(UsageLimitSettingFragment::class.java)
        val selectedFragments = ArrayList<Fragment?>().apply {
            add(confirmFragments.lastOrNull())
        }

        rootContext.removeWithAnimation(this, 0, R.anim.slide_out_bottom)

        selectedFragments.forEach {
            it?.let { rootContext.removeContainerById(it.id) }
        }
    }

    private fun dismissForm() {
        // Pops the back stack synchronously before the animated removal of this form.
        this.fragmentManager?.popBackStackImmediate()
        rootContext.removeWithAnimation(this, 0, R.anim.slide_out_bottom)
    }

    override fun check(): Boolean {
        dismissForm()
        return false
    }

    private fun bindViews() {
        view?.findViewById<Toolbar>(R.id.toolbar_usagelimit_application)?.setNavigationOnClickListener {
            check()
        }
        view?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)?.let {
            it.hint = localizable(R.string.msg1081)
            it.filters = arrayOf(InputFilter.LengthFilter(maxDigits))
            // Enter on the daily field hides the keyboard and clears focus; returning true
            // consumes the key so it is not handled further.
            it.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(rootContext)
                    it.clearFocus()
                    true
                } else {
                    false
                }
            }
        }
        view?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)?.let {
            it.hint = localizable(R.string.msg1081)
            it.filters = arrayOf(InputFilter.LengthFilter(maxDigits))
        }

        // Integer division shows the caps as 500 for monthly and 200 for daily.
        view?.findViewById<TextView>(R.id.section_1_monthly_amount_label)?.text =  getFormattedString(R.string.msg1080, monthlyCap / 10000)
        view?.findViewById<TextView>(R.id.section_1_daily_amount_label)?.text =  getFormattedString(R.string.msg1080, dailyCap / 10000)

        view?.findViewById<LeafButton>(R.id.send_button)?.let {
            it.isEnabled = true
            it.setBackgroundColor(getColor(R.color.kelleyGreen))
            // Throttled clicks go to onClickSendButton; the subscription is kept in disposables
            // along with the keyboard subscription.
            it.click().subscribe { onClickSendButton() }.addTo(disposables)
        }
        view?.closeSoftKeyboard?.subscribe()?.addTo(disposables)
    }

    private fun onClickSendButton() {

        // Strips the yen sign and commas before parsing; text that is not a number or that exceeds
        // Int range gives null, which is reported the same way as an empty field.
        val monthlyLimit = view?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)?.text?.toString()?.removeYenAndCommas()?.toIntOrNull()
        val dailyLimit = view?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)?.text?.toString()?.removeYenAndCommas()?.toIntOrNull()

        // The checks run in order and only the first match alerts. Because the in-app case comes
        // before the monthly-versus-daily check, a pair within both in-app maxima gets the in-app
        // message even when monthly is below daily. Example: monthly 6000000 and daily 100000,
        // both above the in-app maxima, pass the order check and then hit the monthly cap.
        if (monthlyLimit == null || monthlyLimit == 0) {
            rootContext.showAlert(message = getFormattedString(R.string.msg811, localizable(R.string.msg094)))

        } else if (dailyLimit == null || dailyLimit == 0) {
            rootContext.showAlert(message = getFormattedString(R.string.msg811, localizable(R.string.msg095)))

        } else if (dailyLimit <= maxDailyLimit && monthlyLimit <= maxMonthlyLimit) {
            // Both limits can be set in the app itself
            rootContext.showAlert(message = localizable(R.string.msg1088), showCancel = true, secondaryAction = {
                dismissForm()
            })

        } else if (monthlyLimit < dailyLimit) {
            rootContext.showAlert(message = localizable(R.string.msg807))

        } else if (monthlyLimit > monthlyCap) {
            rootContext.showAlert(message = getFormattedString(R.string.mag1089, localizable(R.string.msg094)))

        } else if (dailyLimit > dailyCap) {
            rootContext.showAlert(message = getFormattedString(R.string.mag1089, localizable(R.string.msg095)))

        } else {
            // Reached only when at least one amount is above its in-app maximum, monthly is at
            // least daily and both are within the caps; confirming sends them as formatted yen
            // strings.
            rootContext.showAlert(
                message = getFormattedString(R.string.msg1087, monthlyLimit.formatYen(), dailyLimit.formatYen()),
                showCancel = true,
                secondaryAction = {
                    sendLimitRequest(monthlyLimit.formatYen(), dailyLimit.formatYen())
                }
            )
        }
    }

    private fun sendLimitRequest(monthlyLimit: String, dailyLimit: String) {

        // The request body is the msg1090 text with both amounts filled in, URL-encoded and sent
        // through sendContact.
        val applicationContent = getFormattedString(R.string.msg1090, monthlyLimit, dailyLimit)
        val api = ApiService.sendContact(applicationContent.urlEncode())

        api.withLoadingView()
            .subscribe(
                { _ ->
                    rootContext.showAlert(message = localizable(R.string.msg1086), secondaryAction = {
                        completedApplication()
                    })
                },
                { error ->
                    if (error is BankPayErrorResponse) {
                        // Only BankPayErrorResponse errors show an alert; other error types show
                        // nothing.
                        rootContext.showAlert(message = error.error_detail_message)

                    }
                }
            ).addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.usageLimitSettingApplication.rawValue)

        bindViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.usagelimit_application_form_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches this fragment's container from the root activity once its view is destroyed.
        rootContext.removeContainer(this)
    }
}
