/*
 * Shows a login form with an ID field and a password field on the SMS verification path, restyles
 * the fields as focus moves, and submits the credentials through a shared view model. Views are
 * looked up only after onViewCreated, where setupViews wires focus listeners and Rx click streams
 * into one CompositeDisposable. checkLogin reads both fields and restyles them from the pair that
 * the login callback returns. Both view models come from rootContext, so state such as the login
 * mode is shared with the recovery screens opened from the links. Phone data is cleared when the
 * view is created and again when it is destroyed, and at destruction the mode is reset to Login.
 */
package app.login.sms

import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.util.click
import app.util.closeSoftKeyboard
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getResourceString
import app.context.rootContext
import app.base.ConditionCheck
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve.LoginIdNavigationFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.password.NewPasswordViewModel
import jp.pellazo.jp_bank.YuchoPayapp.views.password.PasswordNavigationFragment

class SmsLoginFragment : Fragment(), ConditionCheck {
    /**
     * Collects the click and keyboard subscriptions created in setupViews.
     */
    private val disposables = CompositeDisposable()
    /**
     * The provider is built on rootContext rather than on this fragment, so these instances are
     * shared with any screen that asks the same provider.
     */
    private val smsViewModel: SmsVerificationViewModel =
        ViewModelProvider(rootContext).get(SmsVerificationViewModel::class.java)
    private val passwordViewModel: NewPasswordViewModel =
        ViewModelProvider(rootContext).get(NewPasswordViewModel::class.java)

    /**
     * Pops the back stack immediately, then removes this fragment's container using the left-slide
     * animations.
     */
    private fun goBack() {
        fragmentManager?.popBackStackImmediate()
        rootContext.removeContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    private fun setupViews() {
        val loginIdField = view?.findViewById<ValidationTextFieldView>(R.id.login_id_field)
        val passwordField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)

        // The toolbar is looked up in rootContext, not in this fragment's view, so a null result
        // leaves back navigation unwired; a tap goes through check, which calls goBack.
        val toolBar: Toolbar? = rootContext.findViewById(R.id.sms_login_navigation_toolbar)
        toolBar?.apply {
            setNavigationOnClickListener {
                check()
            }
        }

        loginIdField?.apply {
            textField?.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
                hint = getFormattedString(R.string.msg1061, "６")
                // The listener ignores its arguments and asks the text field for its focus; when
                // the ID field gains focus, the password field is set to its default style and
                // green tint.
                setOnFocusChangeListener { _, _ ->
                    if (hasFocus()) {
                        applyFocusedStyle()
                        passwordField?.textField?.applyDefaultStyle()
                        passwordField?.textInputLayout?.applyGreenTint()
                    } else {
                        applyDefaultStyle()
                    }
                }
            }
        }

        passwordField?.apply {
            textField.run {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
                hint = getResourceString(R.string.msg091)
                setOnFocusChangeListener { _, _ ->
                    if (this@apply.hasFocus()) {
                        textField.applyFocusedStyle()
                        textInputLayout.applyDefaultTint()
                    } else {
                        textField.applyDefaultStyle()
                        textInputLayout.applyGreenTint()
                    }
                }
            }
        }

        view?.findViewById<TextView>(R.id.forget_id_link)?.apply {
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
            click().subscribe {
                // The mode is set before the recovery fragment is pushed, so that fragment sees
                // SMS verification in the shared NewPasswordViewModel; onDestroyView puts it back
                // to Login.
                passwordViewModel.mode = NewPasswordViewModel.LoginMode.SMSVerification
                rootContext.setContainerOnMe(LoginIdNavigationFragment(),
                                             R.anim.slide_in_bottom,
                                             FragmentTransaction.TRANSIT_NONE)
            }.addTo(disposables)
        }

        view?.findViewById<TextView>(R.id.forget_password_link)?.apply {
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
            click().subscribe {
                passwordViewModel.mode = NewPasswordViewModel.LoginMode.SMSVerification
                rootContext.setContainerOnMe(PasswordNavigationFragment(),
                                             R.anim.slide_in_bottom,
                                             FragmentTransaction.TRANSIT_NONE)
            }.addTo(disposables)
        }

        view?.findViewById<LeafButton>(R.id.confirm_button)?.run {
            setBackgroundColor(getColor(R.color.kelleyGreen))
            click().subscribe {
                checkLogin()
            }.addTo(disposables)
        }

        view?.findViewById<ScrollView>(R.id.scrollView)?.apply {
            // The subscription is added to disposables like the click streams.
            closeSoftKeyboard.subscribe().addTo(disposables)
        }
    }

    private fun checkLogin() {
        // A missing view or field yields an empty string through orEmpty, so login always receives
        // non-null strings.
        val loginId = view?.findViewById<ValidationTextFieldView>(R.id.login_id_field)?.textField?.text?.toString().orEmpty()
        val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)?.textField?.text?.toString().orEmpty()
        smsViewModel.login(loginId, password) {
            // The callback's pair holds a success flag in first and an optional error object in
            // second.
            if (it.first) {
                view?.findViewById<ValidationTextFieldView>(R.id.login_id_field)?.textField?.applyFocusedStyle()
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)?.run {
                    textField.applyFocusedStyle()
                    textInputLayout.applyDefaultTint()
                }
                view?.findViewById<AppCompatTextView>(R.id.error_label)?.setText("")
            } else {
                view?.findViewById<ValidationTextFieldView>(R.id.login_id_field)?.textField?.applyErrorStyle(false)
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)?.run {
                    textField.applyErrorStyle(false)
                    textInputLayout.applyErrorTint()
                }

                // The error object's message is shown when present; if second or its message is
                // null, the msg832 resource is used instead.
                view?.findViewById<AppCompatTextView>(R.id.error_label)?.setText(it.second?.error_detail_message ?: getResourceString(R.string.msg832))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.smsVerificationLogin.rawValue)
        // Clearing here as well as in onDestroyView drops phone data that an earlier visit left in
        // the shared view model.
        smsViewModel.clearPhoneData()
        setupViews()
    }

    /**
     * After navigating back, check always returns false.
     */
    override fun check(): Boolean {
        goBack()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sms_login_fragment, container, false)
    }

    override fun onDestroyView() {
        // Shared state is reset before the view is torn down, so the next screen that uses these
        // view models starts in Login mode with no phone data.
        smsViewModel.clearPhoneData()
        passwordViewModel.mode = NewPasswordViewModel.LoginMode.Login
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The container is removed only after super.onDestroy has run.
        rootContext.removeContainer(this)
    }

    companion object
}
