/*
 * Collects the phone verification code for the usage-limit setting and submits it once the field
 * reports a valid code. setupViews fills the instruction texts and wires the code field, the
 * toolbar back arrow and the scroll view. Every Rx subscription goes into one CompositeDisposable
 * that onDestroyView clears. Submission goes through requestCode, which falls back once to
 * verifyCode on an unknown-session error. On success an alert lets the user close this screen
 * together with its target fragment.
 */
package app.usagelimit.phoneauth

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.usagelimit.IvrCodeViewModel
import app.usagelimit.UsageLimitViewModel
import app.util.bindInputValidation
import app.util.focusLostText
import app.util.hideKeyboardOnTouch
import app.util.textChanges
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as popWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

class PhoneAuthCodeInputFragment : Fragment(), ConditionCheck {

    private val viewModel: UsageLimitViewModel =
            ViewModelProvider(rootActivity).get(UsageLimitViewModel::class.java)
    /**
     * Caps the field through a LengthFilter and is also shown in the instruction label.
     */
    private val codeLength = AccountFieldValidator().fiveDigitLength
    private val disposables = CompositeDisposable()
    /**
     * Holds the text seen at the last validity emission, so an unchanged code is not submitted
     * twice.
     */
    private var previousCode = ""

    override fun onDestroyView() {
        // clear() rather than dispose() stops the subscriptions when the view goes away but leaves
        // the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        rootActivity.removeContainer(this@PhoneAuthCodeInputFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.usageLimitSettingPhoneAuthCodeInput.rawValue)
        setupViews()
    }

    override fun check(): Boolean {
        popBackStackAndNavigate()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.phone_auth_code_input_fragment, container, false)
    }

    private fun popBackStackAndNavigate() {
        fragmentManager?.popBackStackImmediate()
        rootActivity.popWithAnimation(this@PhoneAuthCodeInputFragment, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Called only after a successful submission. It removes this screen with the slide-right
     * animation, then the container of targetFragment, using id 0 when no target fragment is set.
     * Unlike the back path, it does not pop the fragment back stack.
     */
    private fun closeScreenWithResult() {
        rootActivity.popWithAnimation(this@PhoneAuthCodeInputFragment, R.anim.slide_in_left, R.anim.slide_out_right)
        rootActivity.removeContainers(listOf(
                targetFragment?.id ?: 0
        ))
    }

    private fun onNavigationClick(view: View) {
        check()
    }

    private fun setupCodeField() {
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.verification_code_field)?.also { codeField ->
            codeField.textField.setRawInputType(Configuration.KEYBOARD_12KEY)
            codeField.textField.imeOptions = EditorInfo.IME_ACTION_DONE
            codeField.textField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(codeLength))

            // This instance drives submission: its ivrCode feeds the validation display and its
            // enabled stream decides when to submit.
            val ivrCodeViewModel = IvrCodeViewModel(codeField.textChanges())

            ivrCodeViewModel.ivrCode.bindInputValidation(codeField).addTo(disposables)
            ivrCodeViewModel.enabled
                    .subscribe { enable -> onCodeValidityChanged(codeField, enable) }
                    .addTo(disposables)

            // This second instance over focus-lost text only refreshes the validation display when
            // the field loses focus. Its enabled stream is not subscribed, so it never submits.
            IvrCodeViewModel(codeField.focusLostText()).ivrCode.bindInputValidation(codeField).addTo(disposables)

        }
    }

    /**
     * Reads the field text at emission time and updates previousCode on every emission, valid or
     * not. If enabled emits true for 12345, then false for 1234, then true for 12345 again, the
     * code is submitted twice. Two true emissions in a row for 12345 submit it only once.
     */
    private fun onCodeValidityChanged(codeField : ValidationTextInputTextFieldView, enable : Boolean){
        val code = codeField.textField.text.toString()

        if (enable && code != previousCode)
            requestCode(code)

        previousCode = code
    }

    /**
     * Handles results the same way as requestCode but has no fallback, so an unknown-session error
     * leads to at most one retry. A null result means success.
     */
    private fun verifyCode(code: String) {
        viewModel.updateUsageLimitWithPhoneAuthCode(code){ result ->
            when (result) {
                null -> rootActivity.showAlert(message = getFormattedString(R.string.msg805, getString2(R.string.msg134)), secondaryAction = { closeScreenWithResult() })
                else -> rootActivity.showAlert(message = result.error_detail_message)
            }
        }
    }

    private fun requestCode(code : String) {
        viewModel.updateUsageLimitWithPhoneAuthCodeWithRiskCheck(code){ result ->
            when (result) {
                null -> rootActivity.showAlert(message = getFormattedString(R.string.msg805, getString2(R.string.msg134)), secondaryAction = { closeScreenWithResult() })
                else -> {
                    // On an unknown session the code is verified again
                    if (result.error_parameter == "unknown_session") {
                        verifyCode(code)
                    } else {
                        rootActivity.showAlert(message = result.error_detail_message)
                    }
                }
            }
        }
    }

    fun setupViews() {
        view?.findViewById<AppCompatTextView>(R.id.send_phone_label)?.also {
            it.text = getFormattedString(R.string.msg848, codeLength)
        }

        view?.findViewById<LinkTextView>(R.id.input_code_caution1)?.let { caution1 ->
            val targetString = "15" + getString2(R.string.msg509)
            caution1.configure(
                    getFormattedString(R.string.msg312, targetString),
                    targetString, getColor(R.color.blueyGrey),
                    colorTarget = LinkTextView.TargetMode.TargetOnly.value
            )
        }

        // The msg355 part is tinted, underlined and tappable; tapping it opens ContentsUrl.ivrfaq
        // through an ACTION_VIEW intent.
        view?.findViewById<LinkTextView>(R.id.input_code_caution2)?.also { caution2 ->
            caution2.configure(
                    getFormattedString(R.string.msg867, getString2(R.string.msg355)),
                    getString2(R.string.msg355),
                    getColor(R.color.kelleyGreen),
                    colorTarget = LinkTextView.TargetMode.TargetOnly.value,
                    underLineTarget = LinkTextView.TargetMode.TargetOnly.value,
                    completion = {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(ContentsUrl.ivrfaq.rawValue)
                        startActivity(intent)
                    }
            )
        }

        // Like the rest of setupViews, this depends on view being non-null, which holds when it is
        // called from onViewCreated.
        setupCodeField()


        view?.findViewById<Toolbar>(R.id.phone_auth_code_input_navigation_toolbar)?.setNavigationOnClickListener { onNavigationClick(it) }

        // The hide-keyboard stream is subscribed with no handler, only so that it runs. It is
        // cleared with the others in onDestroyView.
        view?.findViewById<ScrollView>(R.id.scrollView)?.also { scrollView ->
            scrollView.hideKeyboardOnTouch().subscribe().addTo(disposables)
        }
    }


}
