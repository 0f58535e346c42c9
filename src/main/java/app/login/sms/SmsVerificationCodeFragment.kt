/*
 * Shows the screen where the user types the SMS code, and sends the code for checking as soon as
 * it is valid. setupViews fills the labels, styles the same caution text as the send screen, and
 * calls setupVerificationField. That method limits input length and runs two
 * VerificationCodeValidation pipelines on the field. The text-change pipeline also emits enabled
 * states to onEnableChanged, which compares against lastCode so that an unchanged valid code is
 * not sent to the shared SmsVerificationViewModel twice in a row. Back handling pops the back
 * stack and removes this fragment's container.
 */
package app.login.sms

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext
import app.util.bindInputValidation
import app.util.closeSoftKeyboard
import app.util.focusLostText
import app.util.textChanges

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class SmsVerificationCodeFragment : Fragment(), ConditionCheck {

    /**
     * Collects the keyboard-closing subscription and both validation-binding subscriptions.
     */
    private val disposables = CompositeDisposable()
    /**
     * Taken from rootContext's provider, so this is the same view model instance the send screen
     * used.
     */
    private val viewModel = ViewModelProvider(rootContext).get(SmsVerificationViewModel::class.java)
    /**
     * Field text seen at the previous enabled-state emission, used by onEnableChanged to skip
     * re-sending an unchanged code.
     */
    private var lastCode: String = ""

    private fun setupViews() {
        rootContext.findViewById<Toolbar>(R.id.sms_code_input_navigation_toolbar)?.run {
            setNavigationOnClickListener { check() }
        }

        view?.let {
            it.findViewById<AppCompatTextView>(R.id.send_phone_label)?.run {
                // msg358 is formatted with a fixed argument, not with data from the view model.
                text = getFormattedString(R.string.msg358, "４")
            }
        }

        view?.let {
            it.findViewById<TextView>(R.id.input_code_caution1)?.run {
                val underlineText = "15" + getString2(R.string.msg509)
                val caution = getFormattedString(R.string.msg312, underlineText)
                // As on the send screen, bold and underline cover the first occurrence of
                // underlineText in the formatted caution, which must contain it.
                val start = caution.indexOf(underlineText)
                val spannable = SpannableStringBuilder(caution)
                spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        start + underlineText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                        UnderlineSpan(),
                        start,
                        start + underlineText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setText(spannable)
            }
        }

        view?.let {
            it.findViewById<ScrollView>(R.id.scrollView)?.run {
                closeSoftKeyboard.subscribe().addTo(disposables)
            }
        }

        setupVerificationField()
    }

    private fun setupVerificationField() {
        view?.let {
            val verificationField = it.findViewById<ValidationTextInputTextFieldView>(R.id.verification_code_field)
            verificationField?.run {
                // setRawInputType shows a phone keypad without changing the field's transformation
                // method. The length filter drops characters beyond
                // Constants.MAX_LENGTH_VERIFICATION_CODE, whether typed or pasted.
                textField.setRawInputType(InputType.TYPE_CLASS_PHONE)
                textField.imeOptions = EditorInfo.IME_ACTION_DONE
                textField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constants.MAX_LENGTH_VERIFICATION_CODE))
                /* 入力チェック */
                VerificationCodeValidation(verificationField.textChanges()).run {
                    // Results from typing are bound to the field's error display, and this
                    // subscription goes into disposables.
                    validationResults().bindInputValidation(verificationField).addTo(disposables)
                    // Each enabled-state emission from the typing pipeline is passed to
                    // onEnableChanged together with the field, and onEnableChanged decides whether
                    // to send the code.
                    enabledChanges().subscribe { onEnableChanged(verificationField, it) }
                }
                // A second validation, fed by focusLostText, binds its results to the same field
                // so errors also appear when focus leaves. It does not drive onEnableChanged.
                VerificationCodeValidation(verificationField.focusLostText()).run {
                    validationResults().bindInputValidation(verificationField).addTo(disposables)
                }
            }
        }
    }

    // Sends the code for checking only when it became valid and differs from the last one
    private fun onEnableChanged(view: ValidationTextInputTextFieldView, enable: Boolean) {
        val code = view.textField.text.toString()
        // For example, typing up to a valid 1234 sends it, and another true emission with 1234
        // sends nothing. Deleting down to 123 stores 123, so typing 1234 again sends it once more.
        if (enable && code != lastCode) {
            viewModel.checkPhoneAuthCode2(code)
        }
        // Updated on every emission, valid or not, so only a change since the last emission
        // counts.
        lastCode = code
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged before setupViews on every view creation, under the code-input page name.
        AnalyticsTracker.logScreenView(PageName.smsVerificationCodeInput.rawValue)
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sms_code_input_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each time the view is torn down, the container registered for this fragment in
        // rootContext is removed.
        rootContext.removeContainer(this)
    }

    /**
     * The toolbar arrow and any other back request navigate away, then return false.
     */
    override fun check(): Boolean {
        navigateBack()
        return false
    }

    private fun navigateBack() {
        // The back stack is popped before the container is removed, and the removal uses the same
        // slide animations as the send screen.
        fragmentManager?.popBackStack()
        rootContext.removeContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
