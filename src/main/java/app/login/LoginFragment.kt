/*
 * Drives a login screen. onStart styles the inflated login-id and password fields, wires their
 * Enter keys and focus changes to styling helpers, and binds the login button, which calls
 * submitLogin; Enter on the password field also calls it, and submitLogin sends both texts to
 * ApiService.login. On success it fires follow-up API calls, resets the stored lock counter and
 * replaces the root container with HomeFragment; a BankPayErrorResponse instead fills the error
 * label and restyles both fields as errors. Click, keyboard-hiding, login and token-refresh
 * subscriptions go into disposeBag, which onDestroyView clears. On each resume, a stored user
 * token triggers a request chain that ends by erasing it.
 */
package app.login

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.Logger
import app.context.getColor
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.auth.changedevice.ChangeDeviceFragment
import app.util.getUsrToken
import app.util.hideKeyboardOnTouch
import app.util.setLockRemainNumber
import app.util.setUsrToken
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.getMyNumberPointStatus
import jp.pellazo.jp_bank.YuchoPayapp.application.present
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.AnalyticsRecodeType
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager
import jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve.LoginIdNavigationFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.password.PasswordNavigationFragment

class LoginFragment : Fragment(), ConditionCheck {

    /**
     * Selects which of the two input fields setFieldFocused and clearFieldValidation restyle;
     * rawValue holds a string key for each case.
     */
    enum class LoginField(private val rawValue: String) {
        loginId("login_id"),
        password("password")
    }

    /**
     * Collects the subscriptions made in onStart, submitLogin and loadUsrTokenState; onDestroyView
     * calls clear, which disposes them but, unlike dispose, leaves the bag usable for the
     * subscriptions the next onStart adds.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Acts only when a user token is stored: it chains getDirectBank then cltToken2 and, once both
     * succeed, deletes the stored token; the empty error handler swallows failures, so the token
     * stays in that case.
     */
    private fun loadUsrTokenState() {
        val keystoreCrypto = KeystoreCrypto()
        val usrToken = keystoreCrypto.getUsrToken()
        if (usrToken != null) {
            // 口座未設定のログイン状態ではcltTokenが無いため、cltTokenを取得し直して未ログインとして扱う
            ApiService.getDirectBank()
                .flatMap { ApiService.cltToken2() }
                .subscribe({ KeystoreCrypto().setUsrToken(null) }, {})
                .addTo(disposeBag)
        }
    }

    /**
     * Marks both inputs as invalid after a rejected login: the login id text gets the error style,
     * and the password gets the error style plus the error tint on its input layout; a missing
     * view is skipped through the safe calls.
     */
    private fun clearFieldErrors(message: String) {
        this.view?.findViewById<ValidationTextFieldView>(R.id.loginId)?.textField?.applyErrorStyle()

        val passwordFieldView = this.view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)
        passwordFieldView?.let {
            it.textField.applyErrorStyle()
            it.textInputLayout.applyErrorTint()
        }
    }

    /**
     * Returns one field to its success style; it is called when a field loses focus while empty,
     * so an untouched field does not keep the focused look. The password case also resets its
     * layout tint.
     */
    private fun clearFieldValidation(loginField: LoginField) {
        when (loginField) {
            LoginField.loginId -> {
                val loginIdView = this.view?.findViewById<ValidationTextFieldView>(R.id.loginId)
                loginIdView?.textField?.applySuccessStyle()
            }
            LoginField.password -> {
                val passwordView = this.view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)
                passwordView?.let {
                    it.textField.applySuccessStyle()
                    it.textInputLayout.applyIceTint()
                }
            }
        }
    }

    /**
     * Runs from onStart, so this styling and these listeners are applied again each time the
     * fragment starts. The login id gets a hidden label and a white hint; the password gets a hint
     * with no explicit colour.
     */
    private fun setupFields() {
        val loginFieldView = this.view?.findViewById<ValidationTextFieldView>(R.id.loginId)
        val passwordFieldView = this.view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)

        loginFieldView?.textField?.let {
            it.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
        }
        loginFieldView?.textField?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)
        loginFieldView?.textLabel?.visibility = View.GONE
        loginFieldView?.textField?.hint = getString2(R.string.msg103)
        loginFieldView?.textField?.setHintTextColor(getColor(R.color.white))

        passwordFieldView?.textField?.let {
            it.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
        }
        passwordFieldView?.textField?.hint = getString2(R.string.msg104)
        passwordFieldView?.textField?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)

        // キーボードのEnter制御
        passwordFieldView?.textField?.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // Enter on the password field hides the soft keyboard using the fragment view's window
            // token, then submits, and returns true so the key is consumed; other keys fall
            // through with false.
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {

                    val inputMethodManager = getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(this.view?.windowToken, 0)
                    submitLogin()
                    return@setOnKeyListener true
                }
                else -> return@setOnKeyListener false
            }
        }
        // キーボードのEnter制御
        loginFieldView?.textField?.setOnKeyListener { view, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // 処理内、成功失敗問わずtrue
                    if (loginFieldView != null && passwordFieldView != null) {

                        // Enter on the login id does not submit: the password text field gets a
                        // newly generated view id, and the login field's next-focus-down is
                        // pointed at it, so focus moves to the password.
                        passwordFieldView.textField.id = View.generateViewId()
                        loginFieldView.textField.nextFocusDownId = passwordFieldView.textField.id
                    }
                    return@setOnKeyListener true
                }
                else -> return@setOnKeyListener false
            }
        }



        this.view?.findViewById<LeafButton>(R.id.loginButton)?.setBackgroundColor(getColor(R.color.white))
        // Gaining focus switches the login field to the borderless focused style; losing focus
        // with empty text reverts it to the success style, while a field left with text keeps the
        // focused style.
        loginFieldView?.textField?.setOnFocusChangeListener { _, _ ->
            if (loginFieldView.textField.hasFocus()) {
                setFieldFocused(LoginField.loginId)
            } else {
                val textFieldView = loginFieldView.textField

                if (textFieldView.text.isNullOrEmpty()){
                    clearFieldValidation(LoginField.loginId)
                }
            }
        }
        // Same focus handling for the password field, which also swaps its layout tint through the
        // helpers.
        passwordFieldView?.textField?.setOnFocusChangeListener { _, _ ->
            if (passwordFieldView.textField.hasFocus()) {
                setFieldFocused(LoginField.password)
            } else {
                val textFieldView = passwordFieldView.textField

                if (textFieldView.text.isNullOrEmpty()) {
                    clearFieldValidation(LoginField.password)
                }
            }
        }
    }

    private fun submitLogin() {
        // A missing view yields an empty string, so the login request is still sent, with empty
        // credentials.
        val loginId = this.view?.findViewById<ValidationTextFieldView>(R.id.loginId)?.let { it.textField.text.toString() } ?: ""
        val password = this.view?.findViewById<ValidationTextInputTextFieldView>(R.id.password)?.let { it.textField.text.toString() } ?: ""

        ApiService.login(loginId, password)
            .withLoadingView()
            .subscribe({
                // These two calls are fire-and-forget: their results and errors are ignored, and
                // their disposables are not added to disposeBag, so onDestroyView does not cancel
                // them.
                ApiService
                    .putPopinfoId()
                    .subscribe({}, {})
                ApiService
                    .registerDevice()
                    .subscribe({}, {})

                // The point-status request runs only when this remote config flag is on.
                if (RemoteConfigManager
                        .getBoolean(RemoteConfigManager.RemoteConfigBoolean.IsMyNumberPointPromotionVisible)) {
                    getRootActivity().getMyNumberPointStatus()
                }

                // ロック残り回数を初期値に戻す
                KeystoreCrypto().setLockRemainNumber(Constants.lockAttemptMaxNumber)
                transitionHome()
                // The label is cleared through a safe call, so this does nothing if the view is no
                // longer present after navigation.
                this.view?.findViewById<AppCompatTextView>(R.id.loginErrorLabel)?.text = ""
            }, { e: Throwable ->
                Logger.instance.debug(e)

                // Only BankPayErrorResponse errors reach the user, showing error_detail_message
                // or, when that is null, the msg832 string; any other error is only logged and the
                // screen stays unchanged. The field error styling runs only when the label view is
                // found.
                if (e is BankPayErrorResponse) {
                    this.view?.findViewById<AppCompatTextView>(R.id.loginErrorLabel)?.let {

                        val msg: String = e.error_detail_message ?: getString2(R.string.msg832)
                        it.text = msg
                        this.clearFieldErrors(msg)
                    }
                }
            }).addTo(disposeBag)
    }

    /**
     * Login button taps take the same path as Enter on the password field.
     */
    private fun tapLoginButton() {
        submitLogin()
    }

    /**
     * Focused look: borderless style and a hint colour from R.color.clear; the password case also
     * applies the default tint to its input layout. Returns early if the view is absent.
     */
    private fun setFieldFocused(loginField: LoginField) {
        when (loginField) {
            LoginField.loginId -> {
                val view = this.view?.findViewById<ValidationTextFieldView>(R.id.loginId) ?: return

                view.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                view.textField.applyNonBorderStyle()
                view.textField.setHintTextColor(getColor(R.color.clear))
            }
            LoginField.password -> {
                val view = this.view?.findViewById<ValidationTextInputTextFieldView>(R.id.password) ?: return

                view.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                view.textField.applyNonBorderStyle()
                view.textInputLayout.applyDefaultTint()
                view.textField.setHintTextColor(getColor(R.color.clear))
            }
        }
    }

    private fun transitionChangeDevice() {
        getRootActivity().present(ChangeDeviceFragment())
    }

    private fun transitionForgetPassword() {
        getRootActivity().present(PasswordNavigationFragment())
    }

    /**
     * Unlike the password and change-device links, which use present, this one places
     * LoginIdNavigationFragment via setContainerOnMe, with slide_in_bottom as its first animation
     * argument and 0 as its second.
     */
    private fun transitionForgetLoginId() {
        getRootActivity().setContainerOnMe(LoginIdNavigationFragment(), R.anim.slide_in_bottom, 0)
    }

    /**
     * Replaces the root container with HomeFragment, then logs a content-selected event with the
     * login item name.
     */
    private fun transitionHome() {
        getRootActivity().setRootContainer(HomeFragment())
        AnalyticsTracker
            .logContentSelected(itemName = AnalyticsRecodeType.ItemName.login, contentType = AnalyticsRecodeType.ContentType.cont)

    }

    /**
     * Back navigation: replaces the root with StartFragment using slide-in-left and
     * slide-out-right animations; the back button and check() both use it.
     */
    private fun transitionStart() {
        getRootActivity().setRootContainer(
            StartFragment(),
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
    }

    /**
     * Runs on every resume, so a stored token is checked again whenever the fragment comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        loadUsrTokenState()
    }

    /**
     * Clears the subscriptions before the view is torn down, so click and request callbacks are no
     * longer delivered to the destroyed view.
     */
    override fun onDestroyView() {
        disposeBag.clear()
        super.onDestroyView()
    }

    /**
     * Each start calls setupFields and subscribes the five click streams plus the keyboard-hiding
     * touch stream, all kept in disposeBag.
     */
    override fun onStart() {
        super.onStart()

        setupFields()

        this.view?.findViewById<LeafButton>(R.id.loginButton)?.throttleClicks()?.subscribe {
            tapLoginButton()
        }?.addTo(disposeBag)

        this.view?.findViewById<ImageButton>(R.id.backButton)?.throttleClicks()
            ?.subscribe { transitionStart() }?.addTo(disposeBag)

        this.view?.findViewById<TextView>(R.id.forget_id)?.throttleClicks()?.subscribe {
            transitionForgetLoginId()
        }?.addTo(disposeBag)
        this.view?.findViewById<TextView>(R.id.forget_password)?.throttleClicks()?.subscribe {
            transitionForgetPassword()
        }?.addTo(disposeBag)
        this.view?.findViewById<TextView>(R.id.changeDevice)?.throttleClicks()?.subscribe {
            transitionChangeDevice()
        }?.addTo(disposeBag)
        this.view?.hideKeyboardOnTouch()?.subscribe()?.addTo(disposeBag)
    }

    /**
     * Logs the login screen view once per view creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker
            .logScreenView(PageName.login.rawValue)
    }

    /**
     * Called through ConditionCheck; it always starts the transition to StartFragment and always
     * returns false.
     */
    override fun check(): Boolean {
        transitionStart()
        return false
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.login_fragment, container, false)
    }
}
