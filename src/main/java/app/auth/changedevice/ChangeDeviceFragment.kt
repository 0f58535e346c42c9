/*
 * Lets a user sign in on a new device by entering a change-device code, a login ID and a password.
 * onStart sets up the three fields, their keyboard and focus behaviour, and the buttons, and puts
 * every subscription into the shared disposeBag. onResume drops any stored user token after a
 * server round trip. The login button, or Enter in the password field, runs submitChangeDevice. On
 * success it resets local security and promotion state and replaces the root with home. On a
 * server error it shows a message and restyles all fields.
 */
package app.auth.changedevice

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.base.ConditionCheck
import app.context.Logger
import app.context.getColor
import app.context.rootContext as rootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.util.getUsrToken
import app.util.hideKeyboardOnTouch
import app.util.setBiometricsEnable
import app.util.setDidShowBiometricAlert
import app.util.setDidShowReauthAlert
import app.util.setLockRemainNumber
import app.util.setMyNumberPointStatus
import app.util.setUsePointStatus
import app.util.setUsrToken
import app.util.singleWithLoadingView
import app.util.throttleClicks

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.dismiss
import jp.pellazo.jp_bank.YuchoPayapp.application.getMyNumberPointStatus
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.AnalyticsRecodeType
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.AuthenticationResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.oauth2.token.CltTokenResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.DirectBankResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager

class ChangeDeviceFragment : Fragment(), ConditionCheck {

    /**
     * Chooses which of the three input views clearFieldError and resetFieldStyle act on. Each
     * constant carries a snake_case raw string.
     */
    enum class FieldKey constructor(private val rawValue: String) {
        changeDeviceCode("change_device_code"),
        loginId("login_id"),
        password("password")
    }

    /**
     * Holds the subscriptions for the click streams, the keyboard handling and every API call, so
     * they share one container.
     */
    private val disposeBag = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without being attached to container; the fragment framework
        // attaches it.
        return inflater.inflate(R.layout.model_change_code_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen view is logged when the view is created, not on every resume.
        AnalyticsTracker.logScreenView(PageName.loginChangeDevice.rawValue)
    }

    override fun onResume() {
        super.onResume()
        // This runs every time the fragment comes back to the foreground, so a stored user token
        // is cleared before each login attempt. The clearing finishes only after the server calls
        // in clearUserToken succeed.
        clearUserToken()
    }

    override fun onStart() {
        super.onStart()

        // setupFields looks every view up through view. If the view is gone, each lookup returns
        // null and that setup is skipped without error.
        setupFields()

        // Closing goes through check(), which dismisses the root activity.
        view?.findViewById<ImageButton>(R.id.changeDeviceClose)?.let {
            val disposable = it
                .throttleClicks()
                .subscribe {
                    onCloseClicked()
                }
            disposable.addTo(disposeBag)
        }

        // Tapping this button and pressing Enter in the password field both end in
        // submitChangeDevice.
        view?.findViewById<LeafButton>(R.id.changeDeviceLoginButton)?.let {
            val disposable = it
                .throttleClicks()
                .subscribe {
                    onLoginClicked()
                }
            disposable.addTo(disposeBag)
        }

        // The subscription has no handler. Whatever hideKeyboardOnTouch does happens inside its
        // stream, and the disposable is kept so the subscription's lifetime is tied to disposeBag.
        view?.findViewById<ConstraintLayout>(R.id.containerView)?.let {
            val disposable = it
                .hideKeyboardOnTouch()
                .subscribe()
            disposable.addTo(disposeBag)
        }

        // Opens ByMailCodeIssueFragment, where a code can be requested by mail.
        view?.findViewById<TextView>(R.id.mailModelChangeCodeApplicationButton)?.let {
            val disposable = it
                .throttleClicks()
                .subscribe {
                    onMailModelChangeClicked()
                }
            disposable.addTo(disposeBag)
        }
    }

    /**
     * Used by the close button: it dismisses the root activity and always returns false.
     */
    override fun check(): Boolean {
        rootActivity.dismiss()
        return false
    }

    private fun setupFields() {
        // The code and password fields are the TextInput variant, which has a textInputLayout
        // whose tint is changed later. The login ID field is the plain variant, so its branches
        // never touch a layout tint.
        val changeDeviceCode = view?.findViewById<ValidationTextInputTextFieldView>(R.id.changeDeviceCode)
        val loginId = view?.findViewById<ValidationTextFieldView>(R.id.loginId)
        val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)

        changeDeviceCode?.let {
            it.textField?.let { textField ->
                textField.filters = arrayOf(InputFilter.LengthFilter(10))
                textField.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
                textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                textField.hint = getString2(R.string.msg280)
                // Phone keypad for the numeric code
                textField.setRawInputType(InputType.TYPE_CLASS_PHONE)
            }
            // The hint takes the place of the floating label. The password field keeps its label
            // as the layout sets it.
            it.textLabel?.visibility = View.GONE
        }

        loginId?.let {
            it.textField?.let { textField ->
                textField.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
                textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                textField.hint = getString2(R.string.msg103)
            }
            it.textLabel?.visibility = View.GONE
        }

        password?.let {
            it.textField?.let { textField ->
                textField.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
                textField.hint = getString2(R.string.msg104)
                textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            }
        }

        // Enter submits only on ACTION_DOWN, so one key press submits once. The matching ACTION_UP
        // returns false and is passed on. The keyboard is hidden before the request starts.
        password?.let {
            it.textField?.let { textField ->
                val onKeyListener = View.OnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        val inputManager = rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
                        submitChangeDevice()
                        return@OnKeyListener true
                    } else {
                        return@OnKeyListener false
                    }
                }
                textField.setOnKeyListener(onKeyListener)
            }
        }

        // Enter in login ID gives the password field a freshly generated id and points
        // nextFocusDownId at it. The Enter is then consumed by returning true. Each press creates
        // a new id, so the link always follows the latest one.
        loginId?.let {
            it.textField?.let { textField ->
                val onLoginIdKeyListener = View.OnKeyListener { view, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        val passwordTextField = password
                        if (it != null && passwordTextField != null) {
                            if (passwordTextField.textField != null) {
                                passwordTextField.textField.id = View.generateViewId()
                            }

                            if (passwordTextField.textField != null) {
                                it.textField.nextFocusDownId = passwordTextField.textField.id
                            }
                        }
                        return@OnKeyListener true
                    } else {
                        return@OnKeyListener false
                    }
                }
                textField.setOnKeyListener(onLoginIdKeyListener)
            }
        }

        // Works the same way as the login ID listener, one step earlier: Enter in the code field
        // links its next focus to the login ID field under a newly generated id.
        changeDeviceCode?.let {
            it.textField?.let { textField ->
                val onCodeKeyListener = View.OnKeyListener { view, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        val loginIdTextField = loginId
                        if (loginIdTextField != null) {
                            loginIdTextField.textField.id = View.generateViewId()

                            if (it.textField != null) {
                                it.textField.nextFocusDownId = loginIdTextField.textField.id
                            }
                        }
                        return@OnKeyListener true
                    } else {
                        return@OnKeyListener false
                    }
                }
                textField.setOnKeyListener(onCodeKeyListener)
            }
        }

        val button = view?.findViewById<LeafButton>(R.id.changeDeviceLoginButton)
        button?.let {
            it.setBackgroundColor(getColor(R.color.white))
        }

        // Gaining focus applies resetFieldStyle. Losing focus with empty text applies the success
        // style through clearFieldError. Losing focus with text in the field leaves the style as
        // it was. Null text does not count as empty, so it changes nothing.
        loginId?.let {
            it.textField?.let { textField ->
                textField.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                    if (it.textField.hasFocus()) {
                        resetFieldStyle(FieldKey.loginId)
                    } else if (it.textField.text?.isEmpty() == true) {
                        clearFieldError(FieldKey.loginId)
                    }
                }
            }
        }

        // Same focus rule as login ID, applied to the password field and its input layout tint.
        password?.let {
            it.textField?.let { textField ->
                textField.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                    if (it.textField.hasFocus()) {
                        resetFieldStyle(FieldKey.password)
                    } else if (it.textField.text?.isEmpty() == true) {
                        clearFieldError(FieldKey.password)
                    }
                }
            }
        }

        // Same focus rule again, for the change-device code field.
        changeDeviceCode?.let {
            it.textField?.let { textField ->
                textField.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                    if (it.textField.hasFocus()) {
                        resetFieldStyle(FieldKey.changeDeviceCode)
                    } else if (it.textField.text?.isEmpty() == true) {
                        clearFieldError(FieldKey.changeDeviceCode)
                    }
                }
            }
        }

        // The displayed number is underlined and can be tapped. ACTION_DIAL opens the dialer with
        // the number filled in but does not place the call. The URI is "tel:" followed by the
        // view's current text, exactly as shown.
        val phoneNumberView = view?.findViewById<TextView>(R.id.changeDevicePhoneNumber)
        phoneNumberView?.let {
            it.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
            val disposable = it
                .throttleClicks()
                .subscribe { _ ->
                    val intent = Intent("android.intent.action.DIAL")
                    intent.data = Uri.parse("tel:${it.text}")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            disposable.addTo(disposeBag)
        }
    }

    /**
     * Applies the success style to one field. The two TextInput variants also get the ice tint on
     * their layout.
     */
    private fun clearFieldError(parameter: FieldKey) {
        when (parameter) {
            FieldKey.changeDeviceCode -> {
                val changeDeviceCode = view?.findViewById<ValidationTextInputTextFieldView>(R.id.changeDeviceCode)
                changeDeviceCode?.let {
                    it.textField.applySuccessStyle()
                    it.textInputLayout.applyIceTint()
                }
            }
            FieldKey.loginId -> {
                val loginId = view?.findViewById<ValidationTextFieldView>(R.id.loginId)
                loginId?.let {
                    it.textField.applySuccessStyle()
                }
            }
            FieldKey.password -> {
                val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)
                password?.let {
                    it.textField.applySuccessStyle()
                    it.textInputLayout.applyIceTint()
                }
            }
        }
    }

    /**
     * Called only from onChangeDeviceFailed. Every field returns to its default style, and both
     * TextInput layouts get the error tint, so all three fields show that the attempt failed.
     */
    private fun clearFieldErrors() {
        val changeDeviceCode = view?.findViewById<ValidationTextInputTextFieldView>(R.id.changeDeviceCode)
        changeDeviceCode?.let {
            it.textField.applyDefaultStyle()
            it.textInputLayout.applyErrorTint()
        }

        val loginId = view?.findViewById<ValidationTextFieldView>(R.id.loginId)
        loginId?.let {
            it.textField.applyDefaultStyle()
        }

        val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)
        password?.let {
            it.textField.applyDefaultStyle()
            it.textInputLayout.applyErrorTint()
        }
    }

    /**
     * Called when a field gains focus. It replaces the green background style set in setupFields
     * with nonBorderStyle and hides the hint by colouring it clear.
     */
    private fun resetFieldStyle(parameter: FieldKey) {
        when (parameter) {
            FieldKey.changeDeviceCode -> {
                val changeDeviceCode = view?.findViewById<ValidationTextInputTextFieldView>(R.id.changeDeviceCode)
                changeDeviceCode?.let {
                    it.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    it.textField.applyNonBorderStyle()
                    it.textInputLayout.applyDefaultTint()
                    it.textField.setHintTextColor(getColor(R.color.clear))
                }
            }
            FieldKey.loginId -> {
                val loginId = view?.findViewById<ValidationTextFieldView>(R.id.loginId)
                loginId?.let {
                    it.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    it.textField.applyNonBorderStyle()
                    it.textField.setHintTextColor(getColor(R.color.clear))
                }
            }
            FieldKey.password -> {
                val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)
                password?.let {
                    it.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    it.textField.applyNonBorderStyle()
                    it.textInputLayout.applyDefaultTint()
                    it.textField.setHintTextColor(getColor(R.color.clear))
                }
            }
        }
    }

    /**
     * No check is made on the client. Empty fields are sent as they are. The code falls back to an
     * empty string when its view or text is missing, but loginId and password call toString on a
     * nullable value, so a missing value becomes the literal text "null".
     */
    private fun submitChangeDevice() {
        val changeDeviceCode = view?.findViewById<ValidationTextInputTextFieldView>(R.id.changeDeviceCode)?.textField?.text?.toString() ?: ""
        val loginId = view?.findViewById<ValidationTextFieldView>(R.id.loginId)?.textField?.text.toString()
        val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)?.textField?.text.toString()

        // The loading view is tied to the authenticate call. Success and failure go to separate
        // handlers, and the disposable is kept in disposeBag.
        val disposable = ApiService
            .self
            .authenticate(changeDeviceCode, loginId, password)
            .singleWithLoadingView()
            .subscribe(
                { onChangeDeviceSucceeded(it) },
                { onChangeDeviceFailed(it) }
            )
        disposable.addTo(disposeBag)
    }

    /**
     * putPopinfoId and registerDevice start as parallel calls that are not waited on. Their
     * results change nothing here: the popinfo handlers are empty and registerDevice errors are
     * only logged. Navigation to home goes ahead whatever they return.
     */
    private fun onChangeDeviceSucceeded(response: AuthenticationResponse) {
        val popinfo = ApiService.putPopinfoId()
            .subscribe(
                { e -> this.onPopinfoSucceeded(e) },
                { this.onPopinfoFailed(it) }
            )
        popinfo.addTo(disposeBag)

        val disposable = ApiService.registerDevice()
            .subscribe({ }, { Logger.instance.debug(it) })
        disposable.addTo(disposeBag)

        // Reset the remaining authentication attempts
        val cryptoClient = KeystoreCrypto()
        cryptoClient.setLockRemainNumber(Constants.lockAttemptMaxNumber)
        // Biometrics are turned off after logging in on a new device
        rootActivity.setBiometricsEnable(false)
        // Both alert flags are reset so those prompts can appear again. The point-use flag is
        // turned off and the stored point status is cleared to null.
        rootActivity.setDidShowBiometricAlert(false)
        rootActivity.setDidShowReauthAlert(false)
        rootActivity.setUsePointStatus(false)
        rootActivity.setMyNumberPointStatus(null)

        // The point status is fetched again only when the remote config flag is true. Otherwise it
        // stays null from the step above.
        val isMyNumberPointPromotionVisible = RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigBoolean.IsMyNumberPointPromotionVisible)
        if (isMyNumberPointPromotionVisible) {
            rootActivity.getMyNumberPointStatus()
        }

        navigateToHome()

        // Clears any message left from an earlier failed attempt.
        val errorLabel = view?.findViewById<AppCompatTextView>(R.id.changeDeviceErrorLabel)
        errorLabel?.text = ""
    }

    /**
     * Neither popinfo outcome changes any state or screen.
     */
    private fun onPopinfoSucceeded(response: VoidResponse) {
    }

    private fun onPopinfoFailed(e: Throwable) {
    }

    /**
     * Every error is logged, but only a BankPayErrorResponse changes the screen. It shows the
     * server's detail message, or msg281 when that is null, and then restyles all fields. Any
     * other throwable leaves the label and fields as they were.
     */
    private fun onChangeDeviceFailed(e: Throwable) {
        Logger.instance.debug(e)
        val bankpayError = e as? BankPayErrorResponse
        bankpayError?.let {
            val errorLabel = view?.findViewById<AppCompatTextView>(R.id.changeDeviceErrorLabel)
            val message = it.error_detail_message ?: getString2(R.string.msg281)
            errorLabel?.text = message
            clearFieldErrors()
        }
    }

    /**
     * Nothing happens unless a user token is stored. getDirectBank must succeed before cltToken2
     * runs, and the token is set to null only after both succeed. A failure at either step reaches
     * onCltTokenFailed and leaves the token in place.
     */
    private fun clearUserToken() {
        val cryptoClient = KeystoreCrypto()
        val usrToken = cryptoClient.getUsrToken()
        if (usrToken != null) {
            // A logged-in user without a linked account holds no cltToken, so fetch one to be treated as logged out
            val disposable = ApiService.getDirectBank()
                .flatMap { fetchCltToken(it) }
                .subscribe(
                    { this.onCltTokenReceived(it) },
                    { this.onCltTokenFailed(it) }
                )
            disposable.addTo(disposeBag)
        }
    }

    /**
     * cltToken2 takes nothing from the direct-bank response. The flatMap only makes it wait until
     * getDirectBank has succeeded.
     */
    private fun fetchCltToken(it: DirectBankResponse): Single<CltTokenResponse> {
        return ApiService.cltToken2()
    }

    /**
     * The CltTokenResponse is not stored here. Its success only triggers clearing the user token.
     */
    private fun onCltTokenReceived(response: CltTokenResponse) {
        val cryptoClient = KeystoreCrypto()
        cryptoClient.setUsrToken(null)
    }

    /**
     * A failed chain is ignored, so the stored user token stays as it was.
     */
    private fun onCltTokenFailed(e: Throwable) {
    }

    /**
     * The close path is the same as ConditionCheck.check.
     */
    private fun onCloseClicked() {
        check()
    }

    /**
     * The chain is login click, then onLoginTapped, then submitChangeDevice.
     */
    private fun onLoginClicked() {
        onLoginTapped()
    }

    private fun onMailModelChangeClicked() {
        navigateToMailModelChange()
    }

    private fun navigateToMailModelChange() {
        // Replaces the root container and slides the new screen in from the right.
        rootActivity.setRootContainer(ByMailCodeIssueFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun onLoginTapped() {
        submitChangeDevice()
    }

    /**
     * Home replaces the root container without animation arguments, and a login content selection
     * is then logged to analytics.
     */
    private fun navigateToHome() {
        rootActivity.setRootContainer(HomeFragment())
        AnalyticsTracker.logContentSelected(AnalyticsRecodeType.ItemName.login, AnalyticsRecodeType.ContentType.cont)
    }
}
