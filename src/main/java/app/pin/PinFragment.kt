package app.pin

import android.app.NotificationManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import app.biometric.BiometricHelper
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.login.StartFragment
import app.login.sms.SmsLoginFragment
import app.ui.dialog.CustomDialog as CustomAlertDialog
import android.content.DialogInterface
import app.util.formatYen
import app.util.getBiometricsEnable
import app.util.getLockRemainNumber
import app.util.getPin
import app.util.hideKeyboardOnTouch
import app.util.setLockRemainNumber
import app.util.throttleClicks
import app.util.validationStyle
import app.util.singleWithLoadingView as withLoadingView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import me.leolin.shortcutbadger.ShortcutBadger
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.findTopFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.removeFingerprintHelper
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.components.BinkTextView.BlinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.CompanyType
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.PlaceholderFragment
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.SessionResetter

/**
 * Six visible digit fields show a PIN that is really typed into a hidden dummy_input field; once
 * all six hold a digit the combined string goes to ApiService.verifyPin, and the result either
 * reaches didComplete or updates a stored remaining-attempt count. A biometric prompt started in
 * onResume can supply a PIN saved in the keystore instead.
 */
class PinFragment : PlaceholderFragment(), ConditionCheck {

    /**
     * Holds every Rx subscription the fragment makes; onDestroyView clears it, which disposes them
     * but leaves the container usable for a later view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Payment name and amount in yen; when non-null, refreshView shows the payment panel.
     */
    private var paymentInfo: Pair<String, Int>? = null
    /**
     * Receives (status, PIN); called only through completed, and only when both this callback and
     * pin are set.
     */
    private var didComplete: ((Pair<Boolean, String>) -> Unit)? = null
    private var didClose: (() -> Unit)? = null
    /**
     * Last PIN sent for verification or passed to setPin; completed needs it to be non-null.
     */
    private var pin: String? = null
    private var selectedTextFieldTag = 0
    private var hasCloseButton = false
    private var isAuth = false
    /**
     * Per-screen switch; onResume starts biometrics only if this and the app-wide setting are both
     * true.
     */
    private var biometricsEnable = true
    private var isLazy = false
    private var companyType: String? = null
    private var fee: Int? = null
    private var feeName: String? = null
    private var pointBalance: Int? = null
    private val argsKey = "pin_fragment_args"

    /**
     * Serializable so that withArgs can put the whole set into the Bundle under argsKey;
     * onViewCreated copies the listed fields back into the fragment's own properties.
     */
    data class Args(
        val paymentInfo: Pair<String, Int>? = null,
        val didComplete: ((Pair<Boolean, String>) -> Unit)? = null,
        val didClose: (() -> Unit)? = null,
        val pin: String? = null,
        val selectedTextFieldTag: Int = 0,
        val hasCloseButton: Boolean = false,
        val isAuth: Boolean = false,
        val biometricsEnable: Boolean = true,
        val isLazy: Boolean = false,
        val companyType: String? = null,
        val fee: Int? = null,
        val feeName: String? = null,
        val pointBalance: Int? = null,
        // Flags the payment, registration and settings screens pass to say why the PIN is asked; the PIN
        // screen itself does not branch on them.
        val isPayment: Boolean = false,
        val isCharge: Boolean = false,
        val isWithdrawal: Boolean = false,
        val isRegistration: Boolean = false,
        val isChange: Boolean = false,
        val isForgotPinEnabled: Boolean = false,
        val isPinLock: Boolean = false,
        val hasBackButton: Boolean = true,
        val isSetup: Boolean = false
    ) : java.io.Serializable

    /**
     * A null args leaves any existing arguments untouched; returns this so it can be chained after
     * the constructor.
     */
    fun withArgs(args: Args?): PinFragment {
        args?.let {
            val bundle = Bundle().apply { putSerializable(argsKey, it) }
            setArguments(bundle)
        }
        return this
    }

    override fun check() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.pin.rawValue)
        SessionResetter.shared.clearPendingFlag()

        // Arguments are read once and then cleared, so a later onViewCreated on the same instance
        // skips this block and keeps the field values from the first pass.
        arguments?.getSerializable(argsKey)?.let {
            val args = it as Args
            paymentInfo = args.paymentInfo
            didComplete = args.didComplete
            didClose = args.didClose
            pin = args.pin
            selectedTextFieldTag = args.selectedTextFieldTag
            hasCloseButton = args.hasCloseButton
            isAuth = args.isAuth
            biometricsEnable = args.biometricsEnable
            isLazy = args.isLazy
            companyType = args.companyType
            fee = args.fee
            feeName = args.feeName
            pointBalance = args.pointBalance
        }
        setArguments(null)

        // Must run after the fields above are filled, since every visibility and text choice in
        // refreshView reads them.
        refreshView()

        bindInputs(view)

        val et1 = view.findViewById<EditText>(R.id.pin_code1_text_field)
        val et2 = view.findViewById<EditText>(R.id.pin_code2_text_field)
        val et3 = view.findViewById<EditText>(R.id.pin_code3_text_field)
        val et4 = view.findViewById<EditText>(R.id.pin_code4_text_field)
        val et5 = view.findViewById<EditText>(R.id.pin_code5_text_field)
        val et6 = view.findViewById<EditText>(R.id.pin_code6_text_field)

        // skipInitialValue drops the text present at subscription time, so combineLatest emits
        // only after each of the six fields has been edited at least once.
        val s1 = RxTextView.afterTextChangeEvents(et1).skipInitialValue()
        val s2 = RxTextView.afterTextChangeEvents(et2).skipInitialValue()
        val s3 = RxTextView.afterTextChangeEvents(et3).skipInitialValue()
        val s4 = RxTextView.afterTextChangeEvents(et4).skipInitialValue()
        val s5 = RxTextView.afterTextChangeEvents(et5).skipInitialValue()
        val s6 = RxTextView.afterTextChangeEvents(et6).skipInitialValue()

        // Concatenate the six digit fields into one PIN string
        val combined = Observables.combineLatest(s1, s2, s3, s4, s5, s6) { c1, c2, c3, c4, c5, c6 ->
            "" + c1.view().text + c2.view().text + c3.view().text + c4.view().text + c5.view().text + c6.view().text
        }
        // Only full six-character strings are sent. distinctUntilChanged compares with the
        // previous upstream value, and clearing the fields emits shorter strings first, so the
        // same PIN typed again after a failure is sent again.
        val subPin = combined.distinctUntilChanged().filter { it.length == 6 }.subscribe { sendPin(it) }
        subPin.addTo(disposables)

        // Each emission from hideKeyboardOnTouch on the root layout stops every blinking cursor.
        val hideSub = view.findViewById<View>(R.id.pin_view).hideKeyboardOnTouch().subscribe { stopBlinkAll() }
        hideSub.addTo(disposables)
    }

    private fun refreshView() {
        view?.findViewById<Button>(R.id.close_button)?.also { btn ->
            if (hasCloseButton) {
                btn.visibility = View.VISIBLE
                val sub = btn.throttleClicks().subscribe { completeClose() }
                sub.addTo(disposables)
            } else {
                btn.visibility = View.INVISIBLE
            }
        }
        // Error labels start hidden; sendPin shows them after a failed verification.
        view?.findViewById<TextView>(R.id.pin_error_message_label)?.also { it.visibility = View.GONE }
        view?.findViewById<AppCompatTextView>(R.id.title_label2)?.also { it.visibility = View.GONE }
        // Only the authentication variant offers logout; its link opens a confirmation dialog.
        if (isAuth) {
            view?.findViewById<ConstraintLayout>(R.id.logout_group)?.also { it.visibility = View.VISIBLE }
            view?.findViewById<TextView>(R.id.logout_link)?.also { tv ->
                tv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                val s = tv.throttleClicks().subscribe { showLogoutDialog() }
                s.addTo(disposables)
            }
        } else if (!isAuth) {
            view?.findViewById<ConstraintLayout>(R.id.logout_group)?.also { it.visibility = View.GONE }
        }

        view?.findViewById<TextView>(R.id.sms_link)?.also { tv ->
            tv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            val sub = tv.throttleClicks().subscribe {
                closeSoftKeyboard()
                // The keyboard is hidden first so it does not stay open over the SMS login screen.
                getRootActivity().setContainerOnMe(SmsLoginFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
            }
            sub.addTo(disposables)
        }

        paymentInfo?.let { info ->
            view?.findViewById<ConstraintLayout>(R.id.constraint_layout_pin_payment)?.also { it.visibility = View.VISIBLE }
            view?.findViewById<TextView>(R.id.text_view_pin_payment_name)?.also { it.text = info.first }
            view?.findViewById<TextView>(R.id.text_view_pin_amount)?.also { it.text = info.second.formatYen() }
            // A fee of zero or less, or a null fee, leaves the fee label as laid out. For the payb
            // company type the caller's feeName is shown before the amount; otherwise a fixed
            // string is used.
            fee?.takeIf { it > 0 }?.also { f ->
                view?.findViewById<TextView>(R.id.text_view_fee_amount)?.also {
                    val feeContent = if (companyType == CompanyType.payb.rawValue) {
                        feeName
                    } else {
                        getString2(R.string.msg206)
                    }
                    it.text = "$feeContent ${f.formatYen()}"
                    it.visibility = View.VISIBLE
                }
            }
            pointBalance?.also { ppn ->
                view?.findViewById<TextView>(R.id.use_point_label)?.also {
                    // Points used can't exceed the payment amount
                    val paymentPoint = if (info.second < ppn) info.second else ppn
                    it.text = getFormattedString(
                        R.string.msg1110,
                        getFormattedString(R.string.msg1109, "%,d".format(paymentPoint))
                    )
                    it.visibility = View.VISIBLE
                }
            } ?: run {
                view?.findViewById<TextView>(R.id.use_point_label)?.visibility = View.GONE
            }
        } ?: run {
            view?.findViewById<ConstraintLayout>(R.id.constraint_layout_pin_payment)?.also { it.visibility = View.GONE }
        }

        view?.findViewById<AppCompatTextView>(R.id.title_label)?.also {
            it.text = getString2(
                if (isAuth) R.string.msg328 else R.string.msg331
            )
        }

        // Starts the blinking cursor at the position matching the current length of the hidden
        // input.
        updateCursor()
    }

    /**
     * On OK it calls logout. On success it clears the launcher badge, cancels notification id 0
     * and replaces the root container with StartFragment. A failed logout does nothing visible and
     * leaves this screen open.
     */
    private fun showLogoutDialog() {
        val dialog = CustomAlertDialog()
        dialog.msg = getString2(R.string.msg801)
        dialog.okText = getString2(R.string.msg003)
        dialog.cancelText = getString2(R.string.msg002)
        dialog.onOkClickListener = DialogInterface.OnClickListener { _, _ ->
            val sub = ApiService.logout().withLoadingView().subscribe(
                { _ ->
                    ShortcutBadger.applyCount(getRootActivity(), 0)
                    val notificationManager =
                        getRootActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(0)
                    getRootActivity().setRootContainer(StartFragment())
                },
                {
                    // Logout errors are ignored
                }
            )
            sub.addTo(disposables)
        }
        dialog.present()
    }

    /**
     * With no didClose set this returns at once, without hiding the keyboard.
     */
    private fun completeClose() {
        val cls = didClose ?: return
        closeSoftKeyboard()
        cls()
    }

    /**
     * On success the stored PIN is read from the keystore and verified through sendPin, the same
     * path as a typed PIN; if none is stored, an empty string is sent.
     */
    private fun startBiometricAuth() {
        BiometricHelper.authenticate(
            this,
            object : BiometricHelper.BiometricCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Posted to the UI thread because it changes the window's soft-input mode and
                    // the cursor views.
                    getRootActivity().runOnUiThread { resizeForKeyboard() }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    closeSoftKeyboard()
                    val keystore = KeystoreCrypto()
                    getPin(keystore)?.also { sendPin(it) } ?: sendPin("")
                }
            }
        )
    }

    /**
     * Forces the keyboard visible again after the biometric prompt closes with an error, then
     * restores the cursor.
     */
    private fun resizeForKeyboard() {
        activity?.also { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) }
        updateCursor()
    }

    private fun closeSoftKeyboard() {
        getRootActivity().hideKeyboard()
        stopBlinkAll()
    }

    /**
     * The cursor index equals the hidden input's length. "12" makes the third cursor (index 2)
     * blink; at length 6 getOrNull returns null and no cursor blinks.
     */
    private fun updateCursor() {
        view?.findViewById<EditText>(R.id.dummy_input)?.also {
            it.validationStyle()
            with(it.text.toString()) {
                codeDummyCursors().getOrNull(this.length)?.startBlinking()
            }
        }
    }

    /**
     * Called from onPause to undo the ALWAYS_VISIBLE mode that resizeForKeyboard may have set.
     */
    private fun restoreSoftInputMode() {
        activity?.also { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) }
    }

    private fun stopBlinkAll() {
        codeDummyCursors().forEach { it?.stopBlinking() }
    }

    /**
     * Clears the visible fields first, then the hidden input. Clearing the hidden input also fires
     * its mirror subscription with length 0.
     */
    private fun clearDummyInput() {
        codeTextFields().forEach { it?.editableText?.clear() }
        view?.findViewById<EditText>(R.id.dummy_input)?.editableText?.clear()
        updateCursor()
    }

    /**
     * Rebuilt by lookup on every call. Index i holds digit i+1, and an entry is null when the view
     * is gone, so callers use safe calls.
     */
    private fun codeTextFields(): List<EditText?> = listOf(
        view?.findViewById(R.id.pin_code1_text_field),
        view?.findViewById(R.id.pin_code2_text_field),
        view?.findViewById(R.id.pin_code3_text_field),
        view?.findViewById(R.id.pin_code4_text_field),
        view?.findViewById(R.id.pin_code5_text_field),
        view?.findViewById(R.id.pin_code6_text_field)
    )

    private fun codeDummyCursors(): List<BlinkTextView?> = listOf(
        view?.findViewById(R.id.pin_dummy_cursor1),
        view?.findViewById(R.id.pin_dummy_cursor2),
        view?.findViewById(R.id.pin_dummy_cursor3),
        view?.findViewById(R.id.pin_dummy_cursor4),
        view?.findViewById(R.id.pin_dummy_cursor5),
        view?.findViewById(R.id.pin_dummy_cursor6)
    )

    /**
     * Stores the PIN before the call so completed can pass it on. A bad connection only clears the
     * input and leaves the attempt count alone; any other error shows the error labels and lowers
     * the count.
     */
    private fun sendPin(pin: String) {
        this.pin = pin
        val sub = ApiService.verifyPin(pin).withLoadingView().subscribe(
            {
                // Reset the remaining attempt count
                val keystore = KeystoreCrypto()
                // A successful verification resets the remaining attempts to the maximum before
                // reporting success.
                setLockRemainNumber(keystore, Constants.lockAttemptMaxNumber)
                completed(true)
                closeSoftKeyboard()
            },
            { error ->
                if (error is BankPay.ServerError.badConnection) {
                    clearDummyInput()
                    return@subscribe
                }
                view?.findViewById<TextView>(R.id.pin_error_message_label)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatTextView>(R.id.title_label2)?.visibility = View.VISIBLE
                clearDummyInput()
                view?.findViewById<AppCompatTextView>(R.id.title_label)?.text = getString2(R.string.msg827)
                view?.findViewById<AppCompatTextView>(R.id.title_label2)?.text = getString2(R.string.msg833)

                val keystore = KeystoreCrypto()
                val rem = getLockRemainNumber(keystore)
                // A stored 0 is read as the maximum M, so the first failure saves and shows M-1. A
                // stored 3 saves and shows 2.
                val remainNumber = if (rem == 0) Constants.lockAttemptMaxNumber else rem

                val num = remainNumber - 1

                setLockRemainNumber(keystore, num)
                view?.findViewById<TextView>(R.id.pin_error_message_label)?.text = getFormattedString(R.string.msg318, num.toString())
            }
        )
        sub.addTo(disposables)
    }

    /**
     * Silently does nothing if either the callback or the PIN is missing; every call shown passes
     * true.
     */
    private fun completed(status: Boolean) {
        val c = didComplete ?: return
        val p = pin ?: return
        c(status to p)
    }

    /**
     * Tapping any visible digit field only restarts the cursor; all real typing goes through the
     * hidden input.
     */
    private fun bindInputs(view: View) {
        codeTextFields().forEach { et ->
            et?.also {
                val s = it.throttleClicks().subscribe { updateCursor() }
                s.addTo(disposables)
            }
        }
        view.findViewById<EditText>(R.id.dummy_input)?.also {
            // Mirror the hidden input into the cursors and the six visible digit fields
            val s = RxTextView.afterTextChangeEvents(it).subscribe { _ ->
                codeDummyCursors().getOrNull(it.text.length - 1)?.stopBlinking()
                codeDummyCursors().getOrNull(it.text.length)?.startBlinking()
                codeDummyCursors().getOrNull(it.text.length + 1)?.stopBlinking()
                // Setting a visible field's text feeds the combined stream in onViewCreated, which
                // sends the PIN once all six are filled.
                codeTextFields().getOrNull(it.text.length - 1)?.setText(it.text.substring(it.text.length - 1, it.text.length))
                codeTextFields().getOrNull(it.text.length)?.editableText?.clear()
                // The sixth digit hides the keyboard and stops the cursors; verification is
                // started separately by the combined stream.
                if (it.text.length == 6) {
                    closeSoftKeyboard()
                }
            }
            s.addTo(disposables)

            // Enter hides the keyboard and drops focus, and returns true to consume the key; all
            // other keys pass through.
            it.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeSoftKeyboard()
                    it.clearFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.common_pin_fragment, container, false)

    /**
     * Cleared before super so that no subscription outlives the views it references.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Drops the activity's fingerprint helper, resets the soft-input mode and stops the cursors
     * whenever the screen leaves the foreground.
     */
    override fun onPause() {
        getRootActivity().removeFingerprintHelper()
        restoreSoftInputMode()
        stopBlinkAll()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Biometrics start only when the app-wide setting, this screen's flag and the top-fragment
        // check all hold, so a PinFragment covered by another fragment does not prompt.
        if (getRootActivity().getBiometricsEnable() && biometricsEnable && (getRootActivity().findTopFragment() is PinFragment)) {
            closeSoftKeyboard()
            startBiometricAuth()
        }
    }
    /**
     * Accepted only in the authentication variant, where the PIN goes straight to didComplete with
     * no server verification; in other modes the call is ignored.
     */
    fun setPin(pin: String) {
        if (isAuth) {
            this.pin = pin
            completed(true)
        }
    }
}
