/*
 * Lets the user choose a new PIN at the end of the SMS verification flow. Two masked numeric
 * fields feed NewPinInputViewModel, and its validation results set the field errors and whether
 * the confirm button is enabled. Tapping confirm reads the first field and passes it to the
 * activity-scoped SmsVerificationViewModel.resetPin. After the reset succeeds, an alert is shown,
 * and its secondary action removes this screen and the earlier SMS flow fragments and hands the
 * new PIN to the last PinFragment. Toolbar back navigation goes through check(), which only goes
 * back one page.
 */
package app.login.sms

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.getRootActivity
import app.context.localizable as getString2
import app.pin.PinFragment
import app.util.bindInputValidation
import app.util.focusLostText
import app.util.hideKeyboardOnTouch
import app.util.textChanges
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerById
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class SmsNewPinFragment : Fragment(), ConditionCheck {
    /**
     * Collects every subscription made in setupViews and bindPinFields.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Filled from the first PIN field when confirm is tapped and empty until then;
     * popAndClearFlowFragments forwards it to the PinFragment only when it is non-empty.
     */
    private var changePin = ""

    /**
     * Obtained from the root activity's ViewModelProvider, so it is the same instance the earlier
     * SMS fragments used, and the authNo and authCode they stored are available to resetPin here.
     */
    private val viewModel: SmsVerificationViewModel =
        ViewModelProvider(getRootActivity()).get(SmsVerificationViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.smsVerificationNewPin.rawValue)

        // The layout inflated in onCreateView is available from this point on, and setupViews
        // needs it to find its views.
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sms_new_pin_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Hands this fragment to the root activity's removeContainer whenever its view is
        // destroyed.
        getRootActivity().removeContainer(this)
    }

    /**
     * Looks up every flow fragment before removing anything, while the fragment manager still
     * lists them: the first SmsLoginFragment, SmsCodeSendFragment and SmsVerificationCodeFragment,
     * and the last PinFragment. It then removes this screen with a slide-right animation and
     * removes each fragment that was found by its container id. Fragment types that are not
     * present give null, and filterNotNull drops them.
     */
    private fun popAndClearFlowFragments() {
        val fragmentManager = getRootActivity().supportFragmentManager
        val fragments = mutableListOf<Fragment?>()
        fragments.add(fragmentManager.fragments.filterIsInstance<SmsLoginFragment>().firstOrNull())
        fragments.add(fragmentManager.fragments.filterIsInstance<SmsCodeSendFragment>().firstOrNull())
        fragments.add(fragmentManager.fragments.filterIsInstance<SmsVerificationCodeFragment>().firstOrNull())
        // lastOrNull picks the most recently added PinFragment when more than one is on the
        // manager.
        val pinFragment = fragmentManager.fragments.filterIsInstance<PinFragment>().lastOrNull()

        getRootActivity().removeContainerOnMe(
            this, R.anim.slide_in_left, R.anim.slide_out_right
        )

        fragments.filterNotNull().forEach {
            getRootActivity().removeContainerById(it.id)
        }

        // When no PIN has been read or no PinFragment exists, the PIN screen is left unchanged.
        if (changePin != "" && pinFragment != null) {
            pinFragment.setPin(changePin)
        }
    }

    /**
     * Pops the back stack and then removes this screen with the same slide-right animation used on
     * completion; if fragmentManager is null, only the removal runs.
     */
    private fun goBackOnePage() {
        fragmentManager?.popBackStack()

        getRootActivity().removeContainerOnMe(
            this, R.anim.slide_in_left, R.anim.slide_out_right
        )
    }

    /**
     * Reached from the toolbar's navigation click; it always goes back one page and returns false.
     */
    override fun check(): Boolean {
        goBackOnePage()
        return false
    }

    private fun setupViews() {
        // The toolbar is looked up on the root activity rather than on this fragment's view; if it
        // is not found, no back handler is attached.
        getRootActivity().findViewById<Toolbar?>(R.id.sms_new_pin_navigation_toolbar)?.setNavigationOnClickListener {
            check()
        }

        // The button starts green but disabled; the enabled stream wired in bindPinFields switches
        // it on once validation allows.
        val confirmButton = view?.findViewById<LeafButton?>(R.id.confirm_button)
        confirmButton?.apply {
            setBackgroundColor(getColor(R.color.kelleyGreen))
            isEnabled = false

            // Each click reads the first field's text at that moment and sends it to resetPin; the
            // alert's secondary action then runs the cleanup that leaves the flow.
            this.throttleClicks()
                .subscribe {
                    changePin = this@SmsNewPinFragment.view?.findViewById<ValidationTextInputTextFieldView>(R.id.pin_field)?.textField?.text.toString()
                    // Reset the transaction PIN, then return to the PIN screen once the alert is confirmed
                    viewModel.resetPin(changePin) {
                        getRootActivity().showAlert(
                            title = getString2(R.string.msg185),
                            message = getString2(R.string.msg839),
                            secondaryAction = {
                                popAndClearFlowFragments()
                            }
                        )
                    }
                }
                .addTo(disposeBag)
        }

        // Runs after the button has been configured, so the validation stream can override its
        // initial disabled state.
        bindPinFields()

        val scrollView = view?.findViewById<ScrollView?>(R.id.scrollView)
        scrollView?.apply {
            // The subscription has no handler; subscribing is what turns on the behaviour, and it
            // is kept in disposeBag.
            hideKeyboardOnTouch()
                .subscribe()
                .addTo(disposeBag)
        }
    }

    /**
     * Returns without binding anything if either field or the button is missing. Otherwise it
     * wires two NewPinInputViewModel instances. The first one reacts to every text change and also
     * drives the confirm button. The second one reacts to focus loss and only refreshes the field
     * validation.
     */
    private fun bindPinFields() {
        val pinField = view?.findViewById<ValidationTextInputTextFieldView?>(R.id.pin_field)
        val rePinField = view?.findViewById<ValidationTextInputTextFieldView?>(R.id.re_pin_field)
        val confirmButton = view?.findViewById<LeafButton?>(R.id.confirm_button)
        if (pinField == null || rePinField == null || confirmButton == null) {
            return
        }

        pinField.textField.apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            requestFocus()
        }
        rePinField.textField.apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            
            // The second field gets a runtime-generated id because nextFocusDownId refers to views
            // by id; this moves focus from the first field to the second.
            id = View.generateViewId()
            pinField.textField.nextFocusDownId = id

            // Shows Done as the keyboard action on the last field.
            imeOptions = EditorInfo.IME_ACTION_DONE
        }

        // Both fields share one filter array that caps each at six characters; pasting 1234567
        // keeps 123456.
        val pinFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        pinField.textField.filters = pinFilters
        rePinField.textField.filters = pinFilters

        // The default tint is applied only if the focus requested above has already taken effect.
        if (pinField.isFocused) {
            pinField.textInputLayout.applyDefaultTint()
        }

        // share() lets the subscriptions below reuse one subscription to the first field's text
        // changes instead of each opening its own.
        pinField.textChanges()
            .share()
            .apply {
                val textChanges = NewPinInputViewModel(this, rePinField.textChanges())

                textChanges.firstFieldResult().bindInputValidation(pinField).addTo(this@SmsNewPinFragment.disposeBag)
                textChanges.secondFieldResult().bindInputValidation(rePinField).addTo(this@SmsNewPinFragment.disposeBag)

                // Enable the confirm button according to the validation result
                textChanges
                    .enabled
                    .subscribe {
                        // Each emission of the enabled stream sets the button state directly, so
                        // it can toggle back and forth as the user edits.
                        confirmButton.isEnabled = it
                    }
                    .addTo(this@SmsNewPinFragment.disposeBag)
            }

        // Validates again when a field loses focus; this pair does not touch the confirm button.
        pinField
            .focusLostText()
            .share()
            .apply {
                val textChanges = NewPinInputViewModel(this, rePinField.focusLostText())

                textChanges.firstFieldResult().bindInputValidation(pinField).addTo(this@SmsNewPinFragment.disposeBag)
                textChanges.secondFieldResult().bindInputValidation(rePinField).addTo(this@SmsNewPinFragment.disposeBag)
            }
    }
}
