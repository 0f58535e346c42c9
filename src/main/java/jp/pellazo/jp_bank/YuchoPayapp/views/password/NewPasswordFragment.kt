/*
 * Runs a screen where the user sets a new password, using a login id and confirmation code read
 * from navigation arguments. Each text edit re-validates the password and enables or disables the
 * confirm button. Tapping confirm sends the id, code and password through the view model, whose
 * callback shows either an error alert or a success alert. The success alert's secondary action
 * runs closeAction, which leaves the flow in one of two ways chosen by the view model's mode. The
 * toolbar back arrow and check() both return to the confirmation-code screen.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.base.ConditionCheck
import app.base.SimpleTextWatcher
import app.context.getColor
import app.context.localizable as localizedString
import app.context.rootContext
import app.util.closeSoftKeyboard
import app.login.StartFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.addContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.constants.failed
import jp.pellazo.jp_bank.YuchoPayapp.constants.success
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator
import jp.pellazo.jp_bank.YuchoPayapp.R
import androidx.appcompat.widget.Toolbar
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView

class NewPasswordFragment : Fragment(), ConditionCheck, SimpleTextWatcher {
    private val compositeDisposable = CompositeDisposable()
    // The layout's views, looked up in the fragment's view (null before onCreateView).
    private val passwordField get() = view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField)
    private val confirmButton get() = view?.findViewById<LeafButton>(R.id.confirmButton)
    private val password_new_password_navigation_toolbar get() = view?.findViewById<Toolbar>(R.id.password_new_password_navigation_toolbar)
    /**
     * Obtained through rootContext's ViewModelProvider rather than this fragment's, so it lives in
     * rootContext's store and can be shared beyond this fragment.
     */
    val viewModel =
        ViewModelProvider(rootContext).get(NewPasswordViewModel::class.java)
    var confirmCode: String? = null
    var loginId: String? = null
    /**
     * Does nothing if either loginId or confirmCode is null; an absent field text is sent as "".
     */
    private val confirmAction: () -> Unit = {
        loginId?.let { lid ->
            confirmCode?.let { ccd ->
                viewModel.confirmPassword(lid, ccd, passwordField?.textField?.text?.toString() ?: "") {
                    // A non-null callback value is treated as an error and its detail message is
                    // shown; null means success, and the success alert offers closeAction.
                    it?.let {
                        rootContext.showAlert(
                            message = it.error_detail_message
                        )
                    } ?: run {
                        rootContext.showAlert(
                            title = localizedString(R.string.msg185),
                            message = localizedString(R.string.msg319),
                            secondaryAction = closeAction
                        )
                    }
                }
            }
        }
    }

    // From the SMS login the flow goes back to its first screen over the SMS login, which stays;
    // otherwise every container is cleared for the start screen.
    private val closeAction: () -> Unit = {
        when (viewModel.mode) {
            // Navigates back to the top of the navigation graph and passes loginId along.
            NewPasswordViewModel.LoginMode.SMSVerification -> {
                view?.also {
                    it.findNavController().navigate(
                        NewPasswordFragmentDirections.actionCloseToTop(loginId)
                    )
                }

                // Re-adds the first PasswordNavigationFragment found at index 0 on top, in an
                // overlay container. Nothing is added if none exists.
                rootContext.supportFragmentManager.fragments.mapNotNull { fragment -> fragment as? PasswordNavigationFragment }
                    .firstOrNull()?.let {
                        rootContext.addContainer(it, 0, R.anim.slide_out_bottom)
                    }
            }
            else -> {
                // Clears all containers first so the start screen becomes the only root, entered
                // with the slide-out-bottom animation.
                rootContext.removeContainers()
                rootContext.setRootContainer(StartFragment(), 0, R.anim.slide_out_bottom)
            }
        }
    }

    private fun setupViews() {
        password_new_password_navigation_toolbar?.also {
            it.setNavigationIcon(R.mipmap.item_arrow_left)
            it.setNavigationOnClickListener {
                // Sends the user back to the confirmation-code screen with the current id and
                // code; a null code becomes "".
                view?.findNavController()?.navigate(NewPasswordFragmentDirections.actionToPasswordConfirmationCodeFragment(loginId, confirmCode ?: ""))
            }
        }

        // Caps input at 64 characters; longer pastes or typing are truncated by the filter.
        val filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(64)
        )

        passwordField?.also {
            it.textField.hint = localizedString(R.string.msg091)
            it.textField.filters = filters
            // The password variation masks the typed characters, and disabling long-click blocks
            // the text selection menu.
            it.textField.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            it.textField.isLongClickable = false
        }
        // Sets the button's initial enabled state from the field's current text, before any edit
        // triggers afterTextChanged.
        updateConfirmButton()
        confirmButton?.also {
            it.setBackgroundColor(getColor(R.color.kelleyGreen))
            // The click handler is wired through the view model, which decides when confirmAction
            // runs.
            viewModel.bindButtonClick(it, confirmAction)
        }
        passwordField?.also {
            viewModel.bindPasswordValidation(it)
        }
    }

    private fun updateConfirmButton() {
        val validator = AccountFieldValidator()
        val password = passwordField?.textField?.text?.toString() ?: ""
        val passwordValidation = validator.validatePassword(password)

        // Only success enables the button; failed disables it, so an invalid password cannot be
        // submitted.
        when (passwordValidation.result) {
            is success -> confirmButton?.isEnabled = true
            is failed -> confirmButton?.isEnabled = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.apply {
            // Subscribes to closeSoftKeyboard and tracks the subscription in compositeDisposable.
            closeSoftKeyboard
                .subscribe()
                .addTo(compositeDisposable)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.newPassword.rawValue)
        // Registers this fragment as the watcher, so each edit calls afterTextChanged and
        // re-validates.
        view.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField).textField.addTextChangedListener(this)
        setupViews()

        // Arguments are read after setupViews, which is fine because the listeners read loginId
        // and confirmCode only when clicked.
        arguments?.let { bundle ->
            NewPasswordFragmentArgs.fromBundle(bundle).also { args ->
                confirmCode = args.confirmCode
                loginId = args.loginId
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.password_new_password_fragment, container, false)
    }

    override fun afterTextChanged(s: Editable?) {
        updateConfirmButton()
    }

    /**
     * Performs the same navigation as the toolbar back arrow, then returns false to the caller of
     * the condition check.
     */
    override fun check(): Boolean {
        view?.findNavController()?.navigate(NewPasswordFragmentDirections.actionToPasswordConfirmationCodeFragment(loginId, confirmCode ?: ""))
        return false
    }
}
