/*
 * Hosts a sign-in form with three fields (a wallet code, a login ID and a password) that
 * authenticates against the server and, on success, resets stored device settings and opens the
 * home screen. The three lookup properties feed setupFields, which wires each field's Enter key
 * and focus handlers to the shared styling methods setFieldActive, clearFieldError and
 * clearInputFields. Both the login button and the Enter key on the password field lead to
 * changeDevice, which sends the form and then chains further registration calls. Every Rx
 * subscription, from onStart, onResume and the login flow, is collected in one
 * CompositeDisposable. On each resume the fragment also clears any stored usr token, but only
 * after a client token is fetched.
 */
package app.login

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
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import app.base.ConditionCheck
import app.context.Logger
import app.context.getColor
import app.context.rootContext as rootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.util.hideKeyboardOnTouch
import app.util.getUsrToken
import app.util.setUsrToken
import app.util.setLockRemainNumber
import app.util.setBiometricsEnable
import app.util.setDidShowBiometricAlert
import app.util.setDidShowReauthAlert
import app.util.setUsePointStatus
import app.util.setMyNumberPointStatus
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.getMyNumberPointStatus
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.dismiss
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

import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton

class LoginWalletFragment : androidx.fragment.app.Fragment(), ConditionCheck {

    /**
     * Shared container for every subscription the fragment makes, including click streams, the
     * token reset and the login calls.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()

    // The layout's views, looked up in the fragment's view (null before onCreateView).
    private val wallet_login_button get() = view?.findViewById<LeafButton>(R.id.wallet_login_button)
    private val wallet_close get() = view?.findViewById<ImageButton>(R.id.wallet_close)
    private val container_view get() = view?.findViewById<ConstraintLayout>(R.id.container_view)
    private val wallet_code get() = view?.findViewById<ValidationTextInputTextFieldView>(R.id.wallet_code)
    private val loginId get() = view?.findViewById<ValidationTextFieldView>(R.id.loginId)
    private val password get() = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)
    private val wallet_phone_number get() = view?.findViewById<TextView>(R.id.wallet_phone_number)
    private val wallet_error_label get() = view?.findViewById<AppCompatTextView>(R.id.wallet_error_label)

    /**
     * Names the three form fields so that setFieldActive and clearFieldError can pick which view
     * to restyle.
     */
    enum class LoginField(private val value: String) {
        walletCode("wallet_code"),
        loginId("login_id"),
        password("password")
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.login_wallet_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Records one screen-view event each time the view is created, not on every resume.
        AnalyticsTracker.logScreenView(PageName.loginForPartnerAppUser.rawValue)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so a token stored while the fragment was in the background is also
        // cleared here.
        resetUsrTokenState()
    }

    /**
     * Chains getDirectBank into cltToken2 and clears the stored usr token only when both calls
     * succeed; the direct bank response is used only to sequence the second call.
     */
    private fun resetUsrTokenState() {
        val usrToken = KeystoreCrypto().getUsrToken()

        fun requestCltToken(res: DirectBankResponse) = ApiService.cltToken2()

        fun onCltTokenFetched(res: CltTokenResponse) {
            // A new KeystoreCrypto instance is created for the write, just as one is for the read
            // above.
            KeystoreCrypto().setUsrToken(null)
        }

        // Errors are dropped on purpose: the stored token is kept, and the next onResume tries the
        // chain again.
        fun ignoreCltTokenError(e: Throwable) {}

        // With no stored token, no request is sent at all.
        usrToken ?: return

        // Fetch a client token, then drop the stored usr token
        ApiService.getDirectBank()
                .flatMap { res ->
                    requestCltToken(res)
                }
                .subscribe({ res ->
                    onCltTokenFetched(res)
                }, { e ->
                    ignoreCltTokenError(e)
                }).addTo(disposeBag)
    }

    /**
     * Fields and listeners are set up on every start, and each start adds new click subscriptions
     * to the same bag.
     */
    override fun onStart() {
        super.onStart()

        setupFields()

        // throttleClicks limits rapid repeated taps before they reach changeDevice.
        wallet_login_button?.throttleClicks()?.subscribe { onLoginButtonClick(it) }?.addTo(disposeBag)
        wallet_close?.throttleClicks()?.subscribe { onCloseTapped(it) }?.addTo(disposeBag)
        container_view?.hideKeyboardOnTouch()?.subscribe()?.addTo(disposeBag)
    }

    /**
     * The tap goes through tappedChangeDevice, so both the button and the password Enter key end
     * up in changeDevice.
     */
    private fun onLoginButtonClick(unit: Unit) {
        tappedChangeDevice()
    }

    private fun onCloseTapped(unit: Unit) {
        check()
    }

    /**
     * Dismisses the root container and returns false; the close button calls this directly and
     * ignores the result.
     */
    override fun check(): Boolean {
        rootActivity.dismiss()
        return false
    }

    /**
     * Locals capture each view once, so the key and focus lambdas below keep the same instances
     * instead of looking them up again.
     */
    private fun setupFields() {
        val walletCodeField = wallet_code
        val loginIdField = loginId
        val passwordField = password

        walletCodeField?.textField?.let {
            // Caps the wallet code at 10 characters; longer paste or typing is cut off by the
            // filter.
            it.filters = arrayOf(InputFilter.LengthFilter(10))
            it.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.toFloat())
            it.hint = getString2(R.string.msg1067)
            // setRawInputType shows a phone-style keypad without changing how the text is
            // displayed.
            it.setRawInputType(InputType.TYPE_CLASS_PHONE)
        }
        walletCodeField?.textLabel?.visibility = View.GONE

        loginIdField?.textField?.let {
            it.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.toFloat())
            it.hint = getString2(R.string.msg103)
        }
        loginIdField?.textLabel?.visibility = View.GONE

        passwordField?.textField?.let {
            it.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
            it.hint = getString2(R.string.msg104)
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.toFloat())
        }

        // Enter on the last field submits the form, while Enter on the first two fields only sets
        // up a focus move.
        passwordField?.textField?.setOnKeyListener { view, i, keyEvent ->
            submitOnEnterKey(view, i, keyEvent)
        }
        loginIdField?.textField?.setOnKeyListener { view, i, keyEvent ->
            handleLoginIdEnterKey(loginIdField, passwordField, view, i, keyEvent)
        }
        walletCodeField?.textField?.setOnKeyListener { view, i, keyEvent ->
            handleWalletCodeEnterKey(loginIdField, walletCodeField, view, i, keyEvent)
        }

        // Each focus listener reads the field's own focus state rather than the hasFocus argument.
        loginIdField?.textField?.onFocusChangeListener = OnFocusChangeListener {
            view, hasFocus -> handleLoginIdFocus(loginIdField, view, hasFocus)
        }
        passwordField?.textField?.onFocusChangeListener = OnFocusChangeListener {
            view, hasFocus -> handlePasswordFocus(passwordField, view, hasFocus)
        }
        walletCodeField?.textField?.onFocusChangeListener = OnFocusChangeListener {
            view, hasFocus -> handleWalletCodeFocus(walletCodeField, view, hasFocus)
        }

        val automatedSystemNumberView = wallet_phone_number
        // Assigning the flag replaces any other paint flags the view had with just the underline.
        automatedSystemNumberView?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Tapping the shown number opens the dialer with that text.
        automatedSystemNumberView?.throttleClicks()?.subscribe {
            dialPhoneNumber(automatedSystemNumberView)
        }?.addTo(disposeBag)
    }

    /**
     * On an Enter key-down, gives the login ID text field a fresh generated id and makes it the
     * wallet field's next-focus-down target; it returns true to consume that event and false for
     * every other key or action.
     */
    private fun handleWalletCodeEnterKey(loginIdField: ValidationTextFieldView?, walletCodeField: ValidationTextInputTextFieldView,
                                         view: View, i: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
            loginIdField?.let { loginField ->
                loginField.textField?.id = View.generateViewId()
                walletCodeField.textField?.nextFocusDownId = loginField.textField.id
            }
            return true
        }
        return false
    }

    /**
     * Gaining focus switches the wallet field to the active style; losing focus while empty
     * restores the success style, and losing focus with text keeps whatever style it had.
     */
    private fun handleWalletCodeFocus(walletCodeField: ValidationTextInputTextFieldView, view: View, hasFocus: Boolean) {
        when {
            walletCodeField.textField?.hasFocus() == true -> {
                setFieldActive(LoginField.walletCode)
            }
            walletCodeField.textField?.text?.length == 0 -> {
                clearFieldError(LoginField.walletCode)
            }
        }
    }

    private fun dialPhoneNumber(textView: TextView) {
        val phoneIntent = Intent(Intent.ACTION_DIAL)

        // Builds a tel: URI from the view's current text; ACTION_DIAL only opens the dialer
        // prefilled and does not place the call.
        phoneIntent.data = Uri.parse("tel:" + textView.text)
        // NEW_TASK lets the dialer start as its own task.
        phoneIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(phoneIntent)
    }

    /**
     * Same pattern as the wallet code handler: Enter points the login ID field's next focus at a
     * freshly re-id'd password field; if either field is null, the event is still consumed.
     */
    private fun handleLoginIdEnterKey(loginIdField: ValidationTextFieldView?, passwordField: ValidationTextInputTextFieldView?,
                                      view: View, i: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
            if (loginIdField != null && passwordField != null) {
                passwordField.textField?.id = View.generateViewId()
                loginIdField.textField?.nextFocusDownId = passwordField.textField.id
            }
            return true
        }
        return false
    }

    /**
     * Hides the soft keyboard before submitting, so it is not covering the loading view.
     */
    private fun submitOnEnterKey(view: View, i: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
            val imm = rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the fragment root's window token rather than the key-event view passed in.
            imm.hideSoftInputFromWindow(this.view?.windowToken, 0)


            changeDevice()
            return true
        }
        return false
    }

    /**
     * Mirrors handleWalletCodeFocus for the login ID field.
     */
    private fun handleLoginIdFocus(loginIdField: ValidationTextFieldView, view: View, hasFocus: Boolean) {
        when {
            loginIdField.textField?.hasFocus() == true -> {
                setFieldActive(LoginField.loginId)
            }
            loginIdField.textField?.text?.length == 0 -> {
                clearFieldError(LoginField.loginId)
            }
        }
    }

    /**
     * Mirrors handleWalletCodeFocus for the password field, which also has an input layout tint.
     */
    private fun handlePasswordFocus(passwordField: ValidationTextInputTextFieldView, view: View, hasFocus: Boolean) {
        when {
            passwordField.textField?.hasFocus() == true -> {
                setFieldActive(LoginField.password)
            }
            passwordField.textField?.text?.length == 0 -> {
                clearFieldError(LoginField.password)
            }
        }
    }

    /**
     * Despite the name, applies the error style to all three fields; the login ID field has no
     * input layout, so it gets no tint.
     */
    private fun clearInputFields() {
        val wallet = wallet_code
        wallet?.textField?.applyErrorStyle()
        wallet?.textInputLayout?.applyErrorTint()
        val login = loginId
        login?.textField?.applyErrorStyle()
        val password = password
        password?.textField?.applyErrorStyle()
        password?.textInputLayout?.applyErrorTint()
    }

    /**
     * Restores the success style; for the password and wallet code fields, it also sets the ice
     * tint on the surrounding input layout.
     */
    private fun clearFieldError(field: LoginField) {
        when (field) {
            LoginField.loginId -> {
                loginId?.textField?.applySuccessStyle()
            }
            LoginField.password -> {
                password?.let {
                    it.textField.applySuccessStyle()
                    it.textInputLayout.applyIceTint()
                }
            }
            LoginField.walletCode -> {
                wallet_code?.let {
                    it.textField.applySuccessStyle()
                    it.textInputLayout.applyIceTint()
                }
            }
        }
    }

    /**
     * Switches the chosen field to the borderless design flag, reapplies it, and colours the hint
     * with R.color.clear while the field is focused.
     */
    private fun setFieldActive(field: LoginField) {
        when (field) {
            LoginField.loginId -> {
                loginId?.run {
                    textField?.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    textField?.applyNonBorderStyle()
                    textField?.setHintTextColor(getColor(R.color.clear))
                }
            }
            LoginField.password -> {
                password?.run {
                    textField?.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    textField?.applyNonBorderStyle()
                    textInputLayout?.applyDefaultTint()
                    textField?.setHintTextColor(getColor(R.color.clear))
                }
            }
            LoginField.walletCode -> {
                wallet_code?.run {
                    textField?.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    textField?.applyNonBorderStyle()
                    textInputLayout?.applyDefaultTint()
                    textField?.setHintTextColor(getColor(R.color.clear))
                }
            }
        }
    }

    // === FOR CHANGE DEVICE =======
    private fun tappedChangeDevice() {
        changeDevice()
    }

    /**
     * Replaces the root container with HomeFragment and logs a content-selected event for the
     * login.
     */
    private fun openLoginScreen() {
        rootActivity.setRootContainer(HomeFragment())
        AnalyticsTracker.logContentSelected(AnalyticsRecodeType.ItemName.login, AnalyticsRecodeType.ContentType.cont)
    }

    /**
     * Reads the three fields as strings, sends them to authenticate, and on success starts the
     * post-login steps in onChangeDeviceSucceeded.
     */
    private fun changeDevice() {
        val walletCode = wallet_code?.textField?.text?.toString() ?: ""
        val loginId = loginId?.textField?.text.toString()
        val password = password?.textField?.text.toString()

        // Runs only after authentication succeeds; it fires off two registrations, resets stored
        // state and navigates away.
        fun onChangeDeviceSucceeded(response: AuthenticationResponse) {
            fun onPopinfoIdSuccess(response: VoidResponse) {}
            fun onPopinfoIdError(e: Throwable) {}
            fun onDeviceInfoSuccess(response: VoidResponse) {}
            fun onDeviceInfoError(e: Throwable) {}
            // Both registration calls run independently and their results and errors are ignored,
            // so navigation does not wait for them.
            ApiService.putPopinfoId()
                .subscribe({
                    res -> onPopinfoIdSuccess(res)
                }, { e ->
                    onPopinfoIdError(e)
                }).addTo(disposeBag)

            ApiService.registerDevice()
                .subscribe({
                    res -> onDeviceInfoSuccess(res)
                }, { e ->
                    onDeviceInfoError(e)
                }).addTo(disposeBag)

            // Reset the remaining authentication attempts
            KeystoreCrypto().setLockRemainNumber(Constants.lockAttemptMaxNumber)
            // The biometrics flag and both alert-shown flags are set to false after each
            // successful login.
            rootActivity.setBiometricsEnable(false)
            rootActivity.setDidShowBiometricAlert(false)
            rootActivity.setDidShowReauthAlert(false)

            rootActivity.setUsePointStatus(false)
            // Point status is set to null first, so that if the remote flag is off, no earlier
            // status remains.
            rootActivity.setMyNumberPointStatus(null)

            // The status is requested again only when this remote config boolean is true.
            if (RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigBoolean.IsMyNumberPointPromotionVisible)) {
                rootActivity.getMyNumberPointStatus()
            }

            openLoginScreen()

            // The error label is emptied after navigation, so a stale message from an earlier
            // failure does not remain.
            wallet_error_label?.text = ""
        }

        // withLoadingView shows a loading view while the authenticate call is pending.
        ApiService.authenticate(walletCode, loginId, password)
                .withLoadingView().subscribe({ res ->
                    onChangeDeviceSucceeded(res)
                }, { e ->
                    Logger.instance.debug(e)
                    (e as? BankPayErrorResponse)?.let {
                        // Shows the server's detail message, or a fallback string when it is null,
                        // and marks every field with the error style; errors of any other type are
                        // only logged.
                        wallet_error_label?.text =
                                it.error_detail_message ?: getString2(R.string.msg281)
                        clearInputFields()
                    }
                }).addTo(disposeBag)
    }
}
