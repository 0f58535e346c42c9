/*
 * Screen where the user enters the SMS verification code to retrieve a login ID. onViewCreated
 * logs the screen view and then builds the toolbar, the explanatory texts and the code field. The
 * field is validated both on each text change and on focus loss. A code that becomes valid
 * triggers a login ID fetch on the shared view model, and the completion lambda of that fetch
 * navigates to the display screen. All subscriptions collect in one CompositeDisposable, which is
 * cleared when the view is destroyed.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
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
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.context.rootContext
import app.login.sms.VerificationCodeValidation
import app.util.bindInputValidation
import app.util.closeSoftKeyboard
import app.util.focusLostText
import app.util.textChanges
import androidx.navigation.Navigation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class VerificationCodeInputFragment: Fragment(), ConditionCheck {

    private val viewModel: LoginRetrieveViewModel =
        ViewModelProvider(rootContext).get(LoginRetrieveViewModel::class.java)
    private val disposables = CompositeDisposable()
    /**
     * Holds the code seen at the last enabled-state change, so an unchanged code is not fetched a
     * second time.
     */
    private var lastCode: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.loginid_verification_code_input_fragment, container, false)
    }

    private fun setupViews() {
        view?.findViewById<Toolbar>(R.id.sms_code_input_navigation_toolbar)?.apply {
            setNavigationIcon(R.mipmap.item_arrow_left)
            setNavigationOnClickListener {
                navigateBack()
            }
        }

        view?.findViewById<AppCompatTextView>(R.id.send_phone_label)?.text = getFormattedString(R.string.msg358, "\uff14")


        view?.findViewById<TextView>(R.id.input_code_caution2)?.let {
            // The span range comes from finding this text inside the formatted body, so msg312
            // must include its argument. If indexOf returned -1, setSpan would get a negative
            // start and throw. Example: if the notice starts at index 10 and is 5 characters long,
            // bold and underline cover 10 up to 15.
            val importantNotice = "15${getString2(R.string.msg509)}"
            val body = getFormattedString(R.string.msg312, importantNotice)
            val start = body.indexOf(importantNotice)
            val spannable = SpannableStringBuilder(body).apply {
                setSpan(StyleSpan(Typeface.BOLD), start, start + importantNotice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(UnderlineSpan(), start, start + importantNotice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            it.text = spannable
        }

        setupCodeField()

        view?.findViewById<ScrollView>(R.id.scroll_view)?.let { it.closeSoftKeyboard.subscribe().addTo(disposables) }

    }

    private fun setupCodeField() {
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.verification_code_field)?.apply {
            textField.setRawInputType(InputType.TYPE_CLASS_PHONE)
            textField.imeOptions = EditorInfo.IME_ACTION_DONE
            // Limits input to Constants.MAX_LENGTH_VERIFICATION_CODE characters, and
            // TYPE_CLASS_PHONE brings up a phone-style keypad.
            textField.filters = arrayOf(InputFilter.LengthFilter(Constants.MAX_LENGTH_VERIFICATION_CODE))
            val validation = VerificationCodeValidation(textChanges())

            validation.validationResults().bindInputValidation(this).addTo(disposables)

            // 入力が有効になり、前回と異なるコードの場合のみログインIDを取得する
            validation.enabledChanges().subscribe { enabled ->
                val code = textField.text.toString()
                if (enabled) {
                    if (code == lastCode) return@subscribe
                    viewModel.fetchLoginId(code) {
                        navigateToLoginIdDisplay()
                    }
                }
                // The code is also recorded on disabled emissions, so editing a fetched code and
                // retyping it fetches again. For example, after "123456" is fetched, deleting a
                // digit stores "12345". Restoring the 6 then differs from the stored code, so
                // fetchLoginId runs again.
                lastCode = code
            }.addTo(disposables)

            // A second validator on the focus-lost text feeds the same field, so errors also
            // appear when the user leaves it. Only the text-change validator drives fetching.
            VerificationCodeValidation(focusLostText()).validationResults().bindInputValidation(
                this
            ).addTo(disposables)
        }
    }

    private fun navigateToLoginIdDisplay() {
        rootContext.hideKeyboard()
        view?.let {
            val action = VerificationCodeToLoginIdDirections.actionVerificationCodeInputFragmentToLoginIdDisplayFragment()
            Navigation.findNavController(it).navigate(action)
        }
    }

    private fun navigateBack() {
        rootContext.hideKeyboard()
        view?.let {
            Navigation.findNavController(it).navigateUp()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.loginIdRetrieveSmsVerificationCodeInput.rawValue)
        setupViews()
    }

    override fun onDestroyView() {
        // Using clear rather than dispose keeps the composite reusable if the view is created
        // again, while stopping the subscriptions bound to the destroyed view.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Navigates up the same way as the toolbar arrow, hiding the keyboard first, and then returns
     * false.
     */
    override fun check(): Boolean {
        navigateBack()
        return false
    }
}
