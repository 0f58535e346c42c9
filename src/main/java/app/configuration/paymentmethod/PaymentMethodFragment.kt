/*
 * Shows a switch for an overdraft setting and sends changes to the server through
 * BankBalanceViewModel. onViewCreated loads the balance and enables the switch only when the bank
 * allows overdraft and a current value is present. Turning the switch on pushes a PinFragment
 * whose completion feeds the entered PIN into verifyPin, while turning it off calls verifyPin with
 * no PIN. verifyPin calls updateOverDraftSetting and then either shows a success alert that
 * returns to the home screen's configuration tab through check(), or reverts the switch. The
 * shared pinInProgress flag keeps one change in flight at a time and is cleared only when the PIN
 * sheet is closed or the update callback finishes.
 */
package app.configuration.paymentmethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.home2.HomeFragment
import app.home.HomeFragment.ScreenIndex
import app.pin.PinFragment
import app.webview.WebViewFragment
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PaymentMethodFragment : Fragment(), ConditionCheck {
    /**
     * While true, the change listener ignores every toggle, including the switch reverts the code
     * makes itself, so a revert does not start a new request.
     */
    private var pinInProgress  = false // Flag to prevent multiple presentations
    private lateinit var viewModel: BankBalanceViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.payment_method_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.paymentMethodManagement.rawValue)

        // The view model is scoped to this fragment, so the balance and update results read in the
        // callbacks come from this same instance.
        viewModel = ViewModelProvider(this).get(BankBalanceViewModel::class.java)
        view.findViewById<Toolbar>(R.id.payment_method_toolbar)
            .setNavigationOnClickListener {
                onNavigationClick(it)
            }

        // The switch starts unchecked and unclickable, so it cannot be toggled before the balance
        // response arrives.
        val switcher = view.findViewById<Switch>(R.id.payment_method_switch)
            .apply {
                isClickable = false // Set `isClickable` property to false initially
                isChecked = false
            }

        // Load bank balance
        viewModel.loadBankBalance {
            // Check success response
            viewModel.bankBalanceResponse?.also {
                // Comparing with true treats a null flag the same as false, which leaves the
                // switch disabled.
                if (it.data.enabled_overdraft_from_bank == true) {
                    // If the current setting is null, the switch stays unclickable and has no
                    // listener.
                    it.data.enabled_overdraft_from_ginkopay?.also { isChecked ->
                        // If success, update UI
                        GlobalScope.launch(Dispatchers.Main) {
                            switcher.apply {
                                isClickable = true
                                // The current value is set before the listener is attached, so
                                // loading the state does not start the PIN flow.
                                this.isChecked = isChecked
                                setOnCheckedChangeListener { button: CompoundButton, b: Boolean ->
                                    // I do check state to sure that
                                    // the view is able to interact.
                                    if (!pinInProgress) {
                                        pinInProgress = true
                                        if (b) {
                                        // If turn on, ask for pin.
                                        showPinSheet(b)
                                    } else {
                                        // If turn off, no need pin.
                                        verifyPin(null, b)
                                    }
                                } }
                            }
                        }
                    }
                }
            // Show error message
            } ?: run {
                // A null balance response counts as a failure, and an alert is shown only if the
                // view model also holds an error.
                viewModel.errorResponse?.also { error ->
                    rootActivity.showAlert(message = error.error_detail_message)
                }
            }
        }

        // Show popup for about loan
        val formattedText: String = getFormattedString(R.string.msg1143, getString2(R.string.msg355))
        // The link text is the same string inserted into the formatted message, so only that
        // inserted part is tappable.
        val targetTexts: String = getString2(R.string.msg355)
        view.findViewById<LinkTextView>(R.id.payment_method_link)
            .configure(
                allText = formattedText,
                linkText = targetTexts,
                linkColor = getColor(R.color.kelleyGreen),
                colorTarget = LinkTextView.TargetMode.None.value
            ) {
                // Show popup for about loan
                val fragment = WebViewFragment()
                fragment.url = ContentsUrl.aboutLoanPage.rawValue
                // The web view is given only these two domains as allowed.
                fragment.allowedDomains = (
                    listOf(
                        ContentsUrl.faqDomain.rawValue,
                        ContentsUrl.jpDomain.rawValue
                    )
                )
                fragment.isNavigationEnabled = true
                fragment.title = getString2(R.string.msg1147)
                rootActivity.pushFragment(fragment, R.anim.slide_in_bottom, R.anim.slide_out_top)

                AnalyticsTracker.logScreenView(PageName.aboutLoan.rawValue)
            }
    }

    private fun onNavigationClick(view: View) {
        // Back navigation reuses check(), and its return value is ignored here.
        check()
    }

    private fun showPinSheet(isChecked: Boolean) {
        val fragment = PinFragment()
        rootActivity.pushFragment(
            fragment = fragment.withArgs(
                PinFragment.Args(
                    didComplete = { pin ->
                        // check pin
                        rootActivity.removeContainerOnMe(fragment, 0, R.anim.slide_out_bottom) {
                            // The second element of the completion value is passed on as the raw
                            // PIN to encrypt.
                            verifyPin(pin.second, isChecked)
                        }
                    },
                    didClose = {
                        // Close the popup and cancel checked state of switch.
                        rootActivity.removeContainerOnMe(fragment, 0, R.anim.slide_out_bottom) {
                            // The switch is reverted before the flag is cleared, so the change
                            // event this causes is ignored by the listener.
                            view?.findViewById<Switch>(R.id.payment_method_switch)?.isChecked = !isChecked
                            pinInProgress = false
                        }
                    },
                    hasCloseButton = true,
                    isRegistration = false
                )),
            transitionIn = R.anim.slide_in_bottom,
            transitionOut = 0
        )
    }

    /**
     * pin is null when the switch is turned off, and isChecked is the state the user asked for.
     */
    private fun verifyPin(pin: String?, isChecked: Boolean) {
        viewModel.updateOverDraftSetting(
            rawPinForEncryption = pin, onSplit = isChecked
        ) {
            when {
                viewModel.isOverDraftUpdateSuccessful -> {
                    // Show success message
                    rootActivity.showAlert(
                        getString2(R.string.msg804),
                        getFormattedString(R.string.msg805, getString2(R.string.msg1144))
                    ) {
                        // The screen returns home only after the user dismisses the success alert.
                        check()
                    }
                }
                else -> {
                    // revert the toggle
                    view?.findViewById<Switch>(R.id.payment_method_switch)?.isChecked = !isChecked
                    // After a failed update the switch is reverted first, and then the error
                    // detail is shown if there is one.
                    viewModel.errorResponse?.also { error ->
                        rootActivity.showAlert(message = error.error_detail_message)
                    }
                }
            }
            // The flag is cleared on both outcomes, after any revert, so the reverted switch does
            // not start another request.
            pinInProgress = false
        }
    }

    /**
     * Replaces the root container with the home screen opened on its configuration tab, and it
     * always returns false.
     */
    override fun check(): Boolean {
        rootActivity.setRootContainer(
            HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.configuration)),
            R.anim.slide_in_left, R.anim.slide_out_right
        )
        return false
    }
}
