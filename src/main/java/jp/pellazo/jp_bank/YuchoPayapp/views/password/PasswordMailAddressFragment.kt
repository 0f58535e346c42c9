/*
 * Lets the user enter an email address and request a password reset for it. onViewCreated builds
 * the views and then pre-fills the field from the navigation argument loginId. onStart ties the
 * confirm button's enabled state to the presenter's validation result. A confirm click runs
 * submitAction through the presenter, which calls forgotPassword. A null response moves on to the
 * confirmation-code screen, and any other response shows its error message in an alert.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.getColor
import app.context.getRootActivity
import app.context.localizable as getString2
import app.util.closeSoftKeyboard
import androidx.navigation.Navigation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.dismiss
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationSize
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PasswordMailAddressFragment : Fragment(), ConditionCheck {

    private val disposables = CompositeDisposable()
    private val presenter: PasswordMailAddressPresenter =
        PasswordMailAddressPresenter()
    /**
     * Uses an empty string when the view or field is missing, so no request is sent. A null
     * response from forgotPassword counts as success; a non-null one carries error_detail_message
     * for the alert.
     */
    private val submitAction: () -> Unit = {
        val mailAddress =
            view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextField)
                ?.textField
                ?.text
                ?.toString()
                ?: ""

        if (mailAddress.isNotEmpty()) {
            presenter.forgotPassword(mailAddress) { response ->
                if (response == null) {
                    navigateToConfirmation()
                } else {
                    getRootActivity().showAlert(
                        message = response.error_detail_message)
                }
            }
        }
    }

    private fun setUpViews() {
        view?.findViewById<Toolbar>(R.id.password_mail_address_navigation_toolbar)?.apply {
            setNavigationIcon(R.mipmap.item_close_green)
            setNavigationOnClickListener { closeFragment() }
        }

        // Caps typed or pasted input at 255 characters.
        val inputFilter = arrayOf<InputFilter>(InputFilter.LengthFilter(255))

        view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextField)?.apply {
            textField.apply {
                hint = getString2(R.string.msg103)
                filters = inputFilter
            }
            // Turns off long-click on the field's container view.
            isLongClickable = false
            textField.inputType =
                (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            textLabel.labelDesignFlag = ValidationSize.normalStyle
        }

        view?.findViewById<LeafButton>(R.id.confirmButton)?.setBackgroundColor(getColor(R.color.kelleyGreen))
        // The button starts disabled and only becomes enabled once the validation observer set up
        // in onStart reports a valid result.
        setConfirmButtonEnabled(false)
        view?.findViewById<LeafButton>(R.id.confirmButton)?.let {
            // The click wiring is left to the presenter, which is given the button and
            // submitAction together.
            presenter.bindButtonClick(it,submitAction)
        }
    }

    private fun closeFragment() {
        getRootActivity().dismiss()
    }

    private fun navigateToConfirmation() {
        view?.let { view ->
            val mailAddress =
                view.findViewById<ValidationTextFieldView>(R.id.mailAddressTextField)
                    ?.textField
                    ?.text
                    ?.toString()
                    ?: ""

            // Takes the address from the field at the moment the response arrives, not from the
            // value that was submitted. The second argument is passed as an empty string.
            val action = PasswordMailAddressFragmentDirections.actionToPasswordConfirmationCodeFragment(mailAddress, "")
            Navigation.findNavController(view).navigate(action)
        }
    }

    private fun setConfirmButtonEnabled(enabled: Boolean) {
        view?.findViewById<LeafButton>(R.id.confirmButton)?.isEnabled = enabled
    }

    override fun onStart() {
        super.onStart()

        // Resets the label style each time the fragment starts.
        view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextField)?.apply {
            textLabel?.setStyle(ValidationSize.normalStyle)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextField)?.let { it ->
            presenter.observeLoginIdValidation(it) { result ->
                setConfirmButtonEnabled(result.isValid)
            }
        }

        // The keyboard-closing subscription is kept in disposables.
        view?.closeSoftKeyboard?.subscribe()?.addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.passwordMailAddress.rawValue)
        // setUpViews must run first, because the field's filters and hint are set there before the
        // argument text is inserted.
        setUpViews()
        // If there are no arguments, the method returns early and the field stays empty; views are
        // already set up by then.
        val args: PasswordMailAddressFragmentArgs = PasswordMailAddressFragmentArgs.fromBundle(arguments ?: run { return })
        view.findViewById<ValidationTextFieldView>(R.id.mailAddressTextField)?.textField?.setText(args.loginId)
    }

    // region : ConditionCheck

    override fun check(): Boolean {
        // Closes the screen and returns false to whoever calls check.
        closeFragment()
        return false
    }
    // endregion

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses attachToRoot false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.password_mail_address_fragment, container, false)
    }
}
