/*
 * Runs the screen where a user enters a mail address and login ID, then asks the server to send an
 * email and moves on to the confirmation-code screen with both values. onViewCreated fills the
 * fields from navigation arguments when present and styles the views. It then wires validation
 * streams, whose combined enabled value drives the confirm button and the validation banner. Every
 * Rx subscription goes into one CompositeDisposable that is cleared in onDestroyView. Server
 * errors of type BankPayErrorResponse can mark one field through ErrorField and always raise an
 * alert.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.base.ConditionCheck
import app.context.getColor
import app.context.getRootActivity
import app.context.hideKeyboard
import app.util.bindValidation
import app.util.hideKeyboardOnTouch
import app.util.singleWithLoadingView
import app.util.textOnFocusLost
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.dismiss
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextField
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.common.validation.ValidationView

/**
 * メールアドレス登録
 */
class MailAddressFragment : Fragment(), ConditionCheck{

    /**
     * Each value is the server's error_parameter string, for example "login_id" maps to loginId;
     * any other string matches no entry and no field is marked.
     */
    enum class ErrorField(val value: String) {
        email("email"),
        loginId("login_id")
    }

    /**
     * Holds the click, keyboard and validation subscriptions and any in-flight email request;
     * clear() leaves it usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Every call closes the screen and reports false.
     */
    override fun check(): Boolean {
        closeScreen()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_mail_address_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.mailAdress.rawValue)

        // With arguments, both fields are prefilled and the button starts enabled; without them it
        // starts disabled until the enabled stream from bindValidation emits.
        arguments?.let{
            val data = MailAddressFragmentArgs.fromBundle(it)
            view.findViewById<ValidationTextFieldView>(R.id.mailAddressTextFieldView)?.textField?.setText(data.email)
            view.findViewById<ValidationTextFieldView>(R.id.loginIdTextFieldView)?.textField?.setText(data.loginId)
            view.findViewById<LeafButton>(R.id.confirmButton)?.setEnabled(true)
        } ?: run{
            view.findViewById<LeafButton>(R.id.confirmButton)?.setEnabled(false)
        }

        // These helpers read the fragment's view property, which is set once onCreateView has
        // returned, so they must run here and not earlier; setupViews hides the banner before
        // bindValidation starts driving its visibility.
        setupProgressBars()
        setupViews()
        bindValidation()

        view.findViewById<LeafButton>(R.id.confirmButton)?.let{
            it.throttleClicks()
                .subscribe(::onConfirmClick)
                .addTo(disposables)
        }

        view.let{
            it.hideKeyboardOnTouch()
                .subscribe()
                .addTo(disposables)
        }
    }

    /**
     * Clearing before super stops callbacks, including a pending email result, from touching views
     * that are being torn down.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    //region Button Action
    private fun onConfirmClick(unit: Unit) {
        // sendEmail reads the field text at click time, not the last validated value.
        saveMailAddress()
        sendEmail()
    }

    private fun sendEmail() {
        // A missing field view yields an empty string and the request is still sent.
        val mailAddress = view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextFieldView)?.let { it.textField.text.toString() } ?: ""
        val loginId = view?.findViewById<ValidationTextFieldView>(R.id.loginIdTextFieldView)?.let { it.textField.text.toString() } ?: ""

        // The result is delivered only while the subscription is in disposables; after
        // onDestroyView neither navigation nor the error alert runs.
        ApiService.requestEmail(loginId, mailAddress)
            .singleWithLoadingView()
            .subscribe(
                {onEmailSent(loginId, mailAddress, it)},
                {onEmailError(it)}
            ).addTo(disposables)
    }

    private fun onEmailSent(loginId: String, mailAddress: String, it: VoidResponse) {
        navigateToConfirmation(loginId, mailAddress)
    }

    private fun onEmailError(error: Throwable) {
        // Any other Throwable fails the cast and this method does nothing.
        val it = error as? BankPayErrorResponse
        it?.let {
            val errorType = it.error
            // Example: error_parameter "email" selects ErrorField.email; a null or unknown
            // parameter gives null, so only the alert appears.
            val errorParameter = ErrorField.values().firstOrNull { f->f.value == it.error_parameter }
            val detailMessage = it.error_detail_message

            // Only these three error types mark a field; every type gets the alert. Errors that are
            // not BankPayErrorResponse have had their dialog from the shared error handling.
            when(errorType){
                BankPay.Error.invalid_parameter, BankPay.Error.incorrect_parameter, BankPay.Error.invalid_status->{
                    errorParameter?.let { field->
                        showFieldError(field, detailMessage)
                    }
                }
                else -> {}
            }
            // Shown for every BankPayErrorResponse, after any field marking, with detailMessage
            // passed as is even when null.
            getRootActivity().showAlert(message = detailMessage)
        }
    }
    //endregion

    private fun saveMailAddress() {
        AccountFieldValidator().apply {
            view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextFieldView)?.let{
                validateMailAddress(it.textField.text.toString())
                validateMailAddressWithDetail(it.textField.text.toString())
            }
        }
    }

    private fun setupViews() {
        view?.findViewById<ValidationView>(R.id.validationView)?.visibility = View.GONE
        setupToolbar()

        view?.findViewById<TextView>(R.id.message)?.setTextColor(getColor(R.color.black))
        view?.findViewById<TextView>(R.id.mailAddressLabel)?.setTextColor(getColor(R.color.black))
        view?.findViewById<TextView>(R.id.loginIdLabel)?.setTextColor(getColor(R.color.black))
        view?.findViewById<LeafButton>(R.id.confirmButton)?.setBackgroundColor(getColor(R.color.kelleyGreen))

        // The login field's layout is reshaped: the guideline child is removed, the edit text
        // wraps its content, and the constraints are rewritten below.
        view?.findViewById<ValidationTextFieldView>(R.id.loginIdTextFieldView)?.let { loginIdView->
            loginIdView.removeView(loginIdView.findViewById(R.id.guideline))

            loginIdView.findViewById<ValidationTextField>(R.id.validation_edit_text)?.let{loginIdField->

                loginIdField.layoutParams = loginIdField.layoutParams.apply { height = ConstraintLayout.LayoutParams.WRAP_CONTENT }
                loginIdField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                loginIdField.isLongClickable = false

                loginIdField.setOnKeyListener {view, i, e ->
                    onLoginIdFieldKey(loginIdField, view, i, e)
                }
            }


            // clone copies the root's current constraints, so only the two changes below differ
            // when applyTo writes them back to the same layout.
            val constraintSet = ConstraintSet()
            constraintSet.clone(loginIdView.findViewById<ConstraintLayout>(R.id.validation_text_view_root))
            constraintSet.connect(R.id.validation_text_view,ConstraintSet.TOP, R.id.validation_edit_text, ConstraintSet.BOTTOM)
            // A bias of 0 pins the edit text to the top, and the connect above places the
            // validation text directly under it.
            constraintSet.setVerticalBias(R.id.validation_edit_text, 0F)
            constraintSet.applyTo(loginIdView.findViewById<ConstraintLayout>(R.id.validation_text_view_root))
        }

        // Captured once so the mail field's Enter handler can move focus to it; if it is null,
        // Enter is still consumed but focus stays.
        val loginIdField = view?.findViewById<ValidationTextFieldView>(R.id.loginIdTextFieldView)?.textField
        view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextFieldView)?.textField?.let{mailField->
            mailField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            mailField.isLongClickable = false

            mailField.setOnKeyListener {view, i, e ->
                onMailFieldKey(loginIdField, mailField, view, i, e)
            }
        }

    }

    private fun onMailFieldKey(loginIdField: ValidationTextField?, mailField: ValidationTextField, view: View, i:Int, e: KeyEvent?) : Boolean{
        // Only the key-down of Enter is consumed; returning true suppresses the default action,
        // while other keys, the key-up, or a null event return false and pass through.
        return if (e?.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
            loginIdField?.let{
                // Each Enter press moves focus from the mail field to the login field.
                it.requestFocus()
            }
            true
        } else{
            false
        }
    }

    private fun onLoginIdFieldKey(loginIdField: ValidationTextField, view: View, i:Int, e: KeyEvent?) : Boolean{
        // Same key filter as the mail field, but here Enter ends input: the keyboard is hidden and
        // focus leaves the field.
        return if (e?.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard(getRootActivity())
            loginIdField.clearFocus()
            true
        } else{
            false
        }
    }

    private fun setupToolbar() {
        val toolbar = view?.findViewById<Toolbar>(R.id.account_mail_address_navigation_toolbar)

        toolbar?.let{
            // The close icon and check() both lead to closeScreen, so they behave the same way.
            it.setNavigationIcon(R.mipmap.item_close_green)
            it.setNavigationOnClickListener(::onNavigationClick)
        }
    }

    private fun onNavigationClick(v: View) {
        closeScreen()
    }

    private fun setupProgressBars() {
        // The first of the four bars is colored like the confirm button and the other three are
        // pale, marking the position in the flow.
        view?.findViewById<ProgressBar>(R.id.progressBarView1)?.setBackgroundColor(getColor(R.color.kelleyGreen))
        view?.findViewById<ProgressBar>(R.id.progressBarView2)?.setBackgroundColor(getColor(R.color.paleLilac))
        view?.findViewById<ProgressBar>(R.id.progressBarView3)?.setBackgroundColor(getColor(R.color.paleLilac))
        view?.findViewById<ProgressBar>(R.id.progressBarView4)?.setBackgroundColor(getColor(R.color.paleLilac))
    }

    private fun bindValidation() {
        val mailAddressView = view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextFieldView)
        val loginIdView = view?.findViewById<ValidationTextFieldView>(R.id.loginIdTextFieldView)
        val validationView = view?.findViewById<ValidationView>(R.id.validationView)
        val confirmButton = view?.findViewById<LeafButton>(R.id.confirmButton)

        // If any of the four views is missing, nothing is bound and the button keeps the state set
        // in onViewCreated.
        if (mailAddressView!= null && loginIdView != null && validationView != null && confirmButton != null){
            // The two text streams are handed in mail-first; the model exposes per-field
            // validation and a combined enabled flag.
            val model = AccountValidationViewModel(
                mailAddressView.textOnFocusLost(),
                loginIdView.textOnFocusLost())

            model.mailAddress
                .bindValidation(mailAddressView)
                .addTo(disposables)

            model.loginId
                .bindValidation(loginIdView)
                .addTo(disposables)

            model.enabled
                .subscribe{ updateConfirmButton(validationView, confirmButton, it)}
                .addTo(disposables)
        }
    }

    private fun updateConfirmButton(validationView: ValidationView, confirmButton : LeafButton, enabled : Boolean) {
        // The banner and the button move in opposite directions: invalid input shows the banner
        // and disables the button, and valid input hides it and enables the button.
        validationView.visibility = if(enabled) { View.GONE } else { View.VISIBLE }
        confirmButton.setEnabled(enabled)
    }

    private fun closeScreen() {
        getRootActivity().dismiss()
    }

    private fun navigateToConfirmation(loginId: String, mailAddress: String) {
        view?.let{
            // Both values are passed on as entered, so the next screen receives exactly what was
            // sent to requestEmail.
            val toDirections =  MailAddressFragmentDirections.actionMailAddressFragmentToConfirmationCodeFragment(loginId, mailAddress, "")
            Navigation.findNavController(it).navigate(toDirections)
        }
    }

    fun showFieldError(field:ErrorField, errorMessage:String?){
        // The banner is shown before the field lookup, so a missing field view returns early but
        // leaves the banner visible.
        view?.findViewById<ValidationView>(R.id.validationView)?.visibility = View.VISIBLE

        val textView = when (field){
            ErrorField.email -> {
                val validationTextFieldView = view?.findViewById<ValidationTextFieldView>(R.id.mailAddressTextFieldView)?: return
                validationTextFieldView.textField.applyErrorStyle()
                validationTextFieldView.textLabel
            }
            ErrorField.loginId -> {
                val validationTextFieldView = view?.findViewById<ValidationTextFieldView>(R.id.loginIdTextFieldView)?: return
                validationTextFieldView.textField.applyErrorStyle()
                validationTextFieldView.textLabel
            }
        }

        // The field's label text is replaced by the message, or by an empty string when the server
        // sent none.
        textView.text = errorMessage ?: ""
    }
}
