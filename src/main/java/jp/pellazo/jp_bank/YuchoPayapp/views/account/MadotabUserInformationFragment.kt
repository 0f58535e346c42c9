/*
 * Shows applicant details decoded from a QR read response passed in the navigation arguments,
 * collects a password and PIN, and submits both with those details as one registration request.
 * onViewCreated copies the arguments into fields, fills the labels, and wires the submit button,
 * checkboxes, help menu and validation; the submit button is enabled only when validation reports
 * valid and both checkboxes are checked. On success three follow-up calls fire with their results
 * ignored, then the screen navigates on and marks the user; a BankPayErrorResponse instead styles
 * the matching field, raises an alert and reveals the validation view. Subscriptions live in three
 * CompositeDisposables cleared at pause, view teardown and fragment teardown.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import androidx.navigation.Navigation

import com.squareup.moshi.Moshi

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

import app.base.ConditionCheck
import app.context.Logger
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable
import app.context.rootContext
import app.util.DateFormatPattern
import app.util.bindInputValidation
import app.util.click
import app.util.closeSoftKeyboard
import app.util.genderCodeToLabelResId
import app.util.reformatSimpleDateTime
import app.util.rxTextChanged
import app.util.rxTextView
import app.util.setIsMadotabUser
import app.util.singleWithLoadingView as withLoadingView

import app.webview.WebViewFragment

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account.MadotabUserInformationRequest
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserQrReadResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService as BankPayManager
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.common.validation.ValidationView

import java.util.regex.Pattern

/**
 * マドタブユーザーオープン口座・表示画面
 */
class MadotabUserInformationFragment : Fragment(),ConditionCheck {

    /**
     * Opens the URL of the map's first entry with an ACTION_VIEW intent; createLinkText builds
     * each map with exactly one entry, so first() is always that link's URL.
     */
    class UrlClickableSpan(private val map: HashMap<String, String>,private val fragment: MadotabUserInformationFragment) : ClickableSpan() {
        override fun onClick(view: View) {
            val url = map.entries.first().value
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            fragment.startActivity(intent)
        }
    }

    companion object {
        /**
         * Password input is capped at 64 characters and both PIN fields at 6 by the LengthFilters
         * in configureInputFields.
         */
        const private val passwordMaxLength = 64
        const private val pinLength = 6
    }

    /**
     * loginId, email and confirmCode come from the navigation arguments; they go into the request
     * and are handed back when returning to the input-method screen, and buildRequest gives up if
     * any is null.
     */
    private var loginId: String? = null
    private var email: String? = null
    private var confirmCode: String? = null
    private var qrReadResponse: MadotabUserQrReadResponse? = null
    /**
     * Latest value from the validation view model's enabled stream; it starts false, so the submit
     * button stays disabled until valid input is reported.
     */
    private var validationResult: Boolean = false
    /**
     * Holds view-bound subscriptions and is cleared in onDestroyView, because the view they touch
     * is gone after that.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Holds only the subscription made in onResume and is cleared in onPause, so it is re-created
     * on every resume.
     */
    private val resumeBag = CompositeDisposable()
    /**
     * Holds the follow-up calls fired after a successful submit; it is cleared only in onDestroy
     * so those calls can keep running after the view is torn down by navigation.
     */
    private val requestBag = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.account_madotab_user_information_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.madotabUserInformation.rawValue)

        // QRコード読み取りされたレスポンスを引数に受けとる
        val bundle = arguments ?: return
        // If arguments were null the method has already returned, so no handlers, setupViews or
        // validation are wired and the screen stays inert.
        val nextArg = MadotabUserInformationFragmentArgs.fromBundle(bundle)
        loginId = nextArg.loginId
        email = nextArg.email
        confirmCode = nextArg.confirmCode

        // A null decode leaves the labels unset and makes buildRequest return null, so tapping
        // submit then sends nothing.
        qrReadResponse = Moshi.Builder().build().adapter(MadotabUserQrReadResponse::class.java).fromJson(nextArg.qrCodeResponse)

        qrReadResponse?.data?.let { data ->
            // 取得情報表示
            view.findViewById<TextView>(R.id.madotab_user_name_view)?.text = "${data.last_name}　${data.first_name}"
            view.findViewById<TextView>(R.id.madotab_user_kananame_view)?.text = "${data.last_name_kana}　${data.first_name_kana}"
            // The stored birthday string is reformatted to the year-month-day display pattern
            // before showing.
            view.findViewById<TextView>(R.id.madotab_user_birthday_view)?.text = data.birthday.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern)
            view.findViewById<TextView>(R.id.madotab_user_gender_view)?.setText(genderCodeToLabelResId(data.gender))
            view.findViewById<TextView>(R.id.madotab_user_phonenumber_view)?.text = data.phone
        }

        // 口座を開設するボタン
        view.findViewById<LeafButton>(R.id.register_account_button)?.let {
            // Each tap submits; whether a tap gets through is governed by the enabled state set in
            // setRegisterButtonEnabled.
            it.click().subscribe { sendMadotabUserInformation() }
                .addTo(disposeBag)
        }


        // 利用規約
        view.findViewById<CheckBox>(R.id.terms_checkbox)?.let {
            // Checkbox state is not passed along; enableRegisterAccountButtonIfNeeded reads both
            // checkboxes straight from the view on each click.
            it.clicks().subscribe { enableRegisterAccountButtonIfNeeded() }
                .addTo(disposeBag)
        }

        // プライバシー
        view.findViewById<CheckBox>(R.id.privacy_policy_checkbox)?.let {
            it.clicks().subscribe { enableRegisterAccountButtonIfNeeded() }
                .addTo(disposeBag)
        }


        // ツールバーのメニュー
        view.findViewById<Toolbar>(R.id.account_madotab_user_information_navigation_toolbar).let { toolbar ->
            // ヘルプアイコン
            toolbar?.inflateMenu(R.menu.payment_setting_webview_toolbar_menu)
            // Only the help item is acted on; other ids fall through doing nothing.
            toolbar?.setOnMenuItemClickListener { id ->
                when (id.itemId) {
                    R.id.help -> {
                        // WebViewFragmentを先頭に乗せる
                        rootContext.setContainerOnMe(
                            WebViewFragment().apply {
                                url = ContentsUrl.helpList.rawValue
                                allowedDomains = listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
                                isReloadable = true
                                title = localizable(R.string.msg048)
                            },
                            R.anim.slide_in_bottom,
                            R.anim.slide_out_top
                        )
                    }
                }
                // Returning false reports the item as not consumed for every item, including help.
                false
            }
        }

        // 画面の何もないところをクリックすると、ソフトキーボードを隠す
        view.findViewById<View>(R.id.background)
            .click()
            .subscribe { closeSoftKeyboard() }
            .addTo(disposeBag)

        // setupViews runs first so the button starts disabled and the validation view hidden; the
        // validation subscription set up next may emit and change both.
        setupViews()

        // 入力フィールドのバリデーションをバインドする
        setupInputValidation()

    }


    private fun closeSoftKeyboard() {
        // Uses this fragment's window token; when the view is null a null token is passed.
        val inputMethodManager = rootContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun setRegisterButtonEnabled(enabled: Boolean) {
        // Colour and enabled flag always change together: kelleyGreen when enabled, paleSkyBlue
        // when disabled.
        val colorId = if (enabled) R.color.kelleyGreen else R.color.paleSkyBlue

        view?.findViewById<LeafButton>(R.id.register_account_button)?.apply {
            this.setBackgroundColor(getColor(colorId))
            this.isEnabled = enabled
        }

    }


    private fun enableRegisterAccountButtonIfNeeded() {
        // All three conditions must hold, and a missing checkbox counts as unchecked; for example
        // valid input with terms checked but privacy unchecked gives false and a disabled button.
        val enabled =
            this.validationResult
            && (view?.findViewById<CheckBox>(R.id.terms_checkbox)?.isChecked ?: false)
            && (view?.findViewById<CheckBox>(R.id.privacy_policy_checkbox)?.isChecked ?: false)
        this.setRegisterButtonEnabled(enabled)
    }

    private fun buildRequest(): MadotabUserInformationRequest? {
        // Returns null if any argument value, the decoded data or either input field is missing,
        // and sendMadotabUserInformation then sends nothing.
        val loginId = this.loginId ?: return null
        val email = this.email ?: return null
        val confirmCode = this.confirmCode ?: return null
        val data = this.qrReadResponse?.data ?: return null
        val passwordField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)
        val pinField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.pin_field)
        if (passwordField == null || pinField == null) {
            return null
        }
        // Values are positional and must follow the constructor's order; password and PIN are read
        // from the fields at submit time, and the re-entered PIN is not sent.
        return MadotabUserInformationRequest(
            loginId,
            data.registration_qr_id,
            data.first_name,
            data.last_name,
            data.first_name_kana,
            data.last_name_kana,
            data.birthday,
            data.gender,
            data.phone,
            email,
            getFieldText(passwordField),
            getFieldText(pinField),
            confirmCode,
            BankPayManager.deviceId,
            BankPayManager.deviceModel,
            data.dealer_no)
    }

    private fun sendMadotabUserInformation() {
        // run makes the request `this`, which is why the fragment is referred to below as
        // this@MadotabUserInformationFragment.
        buildRequest()?.run {
            BankPayManager
                .getMadotabUserInformation(this)
                .withLoadingView()
                .subscribe({
                    // PopinfoID連携
                    BankPayManager.putPopinfoId().subscribe({}, {}).addTo(requestBag)
                    // 端末照合
                    BankPayManager.registerDevice().subscribe({}, {}).addTo(requestBag)
                    // 流入経路の登録(エラーは無視)
                    BankPayManager.registerOffice(this@MadotabUserInformationFragment.qrReadResponse?.data?.dealer_no?: "").subscribe({}, {}).addTo(requestBag)
                    /*
                    * 画面遷移処理
                    */
                    transitionOpenAccount()
                    // The user is flagged after the navigation call is issued, and only on the
                    // success path.
                    rootContext.setIsMadotabUser(true)
                }, { error ->
                    Logger.instance.debug(error)
                    when (error) {
                        is BankPayErrorResponse -> {
                            // Code, parameter name and detail message are read from the server
                            // error to pick the field and text shown.
                            val errorCode = error.error
                            val errorParameterString = error.error_parameter
                            val errorMessage = error.error_detail_message
                            // Maps the error parameter string to the enum entry with the same
                            // value; an unknown or null string gives null and no field is styled.
                            val parameter = UserInformationFragment.Parameter.values().firstOrNull { it.value == errorParameterString }
                            // The server's detail message wins; if it is null, invalid_parameter
                            // shows msg608 and any other code msg609, e.g. invalid_parameter with
                            // no detail shows msg608.
                            val displayMessage = errorMessage ?: localizable(if (errorCode == BankPay.Error.invalid_parameter) R.string.msg608 else R.string.msg609)

                            // 利用可能なスクリーンサイズを求める
                            val size = Point()
                            // Display size is read only to cap the message label width below.
                            rootContext.windowManager.defaultDisplay.getSize(size)

                            // 該当する入力フィールドにエラースタイルを適用する
                            when (errorCode) {
                                // Only these four codes style an input field; any other code still
                                // gets the alert and the validation view.
                                BankPay.Error.registered, BankPay.Error.incorrect_parameter, BankPay.Error.invalid_status, BankPay.Error.invalid_parameter -> {
                                    parameter?.run { errorStyle(this, displayMessage) }
                                }
                                else -> {}
                            }
                            rootContext.showAlert(message = displayMessage)
                            this@MadotabUserInformationFragment.view?.findViewById<ValidationView>(R.id.validationView)?.findViewById<TextView>(R.id.messageLabel)?.apply {
                                // Caps the label at four fifths of the display width, e.g. a 1080
                                // px wide display gives 864 px.
                                this.maxWidth = (size.x * 4) / 5 // TextViewの幅をスクリーンサイズの4/5に設定
                                this.text = displayMessage
                            }
                            // Validation view is revealed after the message text is set, so it
                            // appears with the error text already in place.
                            showValidationView(true)
                        }
                        else -> {}
                    }
                })
                .addTo(disposeBag)
        }
    }

    /**
     * 入力フィールドのバリデーションをバインドする
     */
    private fun setupInputValidation() {
        // All three fields must exist; otherwise nothing is bound, validationResult stays false
        // and the button never enables.
        val pwField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)
        val pinField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.pin_field)
        val rePinField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.re_pin_field)

        if (pwField != null && pinField != null && rePinField != null) {
            // share() lets every subscriber inside the view model use one upstream subscription to
            // the PIN text stream.
            PasswordPinViewModel(pwField.rxTextChanged, pinField.rxTextChanged.share(), rePinField.rxTextChanged).apply {
                passwordValidation.bindInputValidation(pwField).addTo(disposeBag)
                pinValidation.bindInputValidation(pinField).addTo(disposeBag)
                rePinValidation.bindInputValidation(rePinField).addTo(disposeBag)
                // false from enabled means invalid input, so the validation view is shown exactly
                // when input is invalid.
                enabled.subscribe {
                    // バリデーションViewを表示、非表示
                    showValidationView(!it)
                    this@MadotabUserInformationFragment.validationResult = it
                    // ボタン押下可能判定
                    enableRegisterAccountButtonIfNeeded()
                }
                    .addTo(disposeBag)
            }

            // A second view model over the rxTextView streams binds the same validations to the
            // fields, but its enabled stream is not subscribed, so only the first one drives the
            // button.
            PasswordPinViewModel(pwField.rxTextView, pinField.rxTextView.share(), rePinField.rxTextView).apply {
                passwordValidation.bindInputValidation(pwField).addTo(disposeBag)
                pinValidation.bindInputValidation(pinField).addTo(disposeBag)
                rePinValidation.bindInputValidation(rePinField).addTo(disposeBag)
            }
        }
    }
    /**
     * エラーハンドル
     */
    private fun errorStyle(parameter: UserInformationFragment.Parameter, message: String) {
        // Only password and pin map to a field; every other parameter yields null and nothing is
        // styled.
        when(parameter) {
            UserInformationFragment.Parameter.password -> {
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField)
            }
            UserInformationFragment.Parameter.pin -> {
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)
            }
            else -> null
        }?.let {
            it.textField.applyErrorStyle()
            it.textLabel.text = message
        }
    }

    /**
     * 画面表示にかかるViewSetup
     */
    private fun setupViews() {
        // ナビゲーションの設定
        view?.findViewById<Toolbar>(R.id.account_madotab_user_information_navigation_toolbar)?.apply {
            this.setNavigationIcon(R.mipmap.item_arrow_left)
            // Back navigation returns to the input-method screen carrying the stored login values.
            this.setNavigationOnClickListener { this@MadotabUserInformationFragment.navigateToSelectInputMethod() }
        }

        // 画面表示時、ソフトキーボードを隠す
        closeSoftKeyboard()
        // 利用規約・プライバシーポリシーTextViewのハンドリング、スタイリング
        setupTermsLinks()
        // 口座を開設する、ボタン
        initRegisterButton()
        // パスワード、PIN入力フィールドの設定
        configureInputFields()
        // バリデーションViewの非表示
        showValidationView(false)
    }


    /**
     * {@link setupViews}内使用メソッド・利用規約・プライバシーポリシーTextViewのハンドリング、スタイリング
     */
    private fun setupTermsLinks() {
        // msg316 is formatted with the terms label, and createLinkText turns that label inside it
        // into a link to the terms URL.
        val termsAndConditionsText = createLinkText(getFormattedString(R.string.msg316, localizable(R.string.msg050)), localizable(R.string.msg050), ContentsUrl.terms.rawValue)
        view?.findViewById<TextView>(R.id.terms_textview)?.apply {
            text = termsAndConditionsText
            setLinkTextColor(getColor(R.color.kelleyGreen))
            // LinkMovementMethod is needed for ClickableSpan to receive taps on the text.
            movementMethod = LinkMovementMethod.getInstance()
        }

        val privacyPolicyText = createLinkText(getFormattedString(R.string.msg316, localizable(R.string.msg051)), localizable(R.string.msg051), ContentsUrl.privacyPolicy.rawValue)
        view?.findViewById<TextView>(R.id.privacy_policy_textview)?.apply {
            text = privacyPolicyText
            setLinkTextColor(getColor(R.color.kelleyGreen))
            movementMethod = LinkMovementMethod.getInstance()
        }
    }


    /**
     * {@link setupViews}内使用メソッド・口座を開設する、ボタンのハンドリング
     */
    private fun initRegisterButton() {
        view?.findViewById<LeafButton>(R.id.register_account_button)?.apply {
            // setRegisterButtonEnabled sets isEnabled too; white text is applied once and kept in
            // both states.
            this.isEnabled = false
            setRegisterButtonEnabled(false)
            this.setTextColor(getColor(R.color.white))
        }
    }

    /**
     * {@link setupViews}内使用メソッド・パスワード、PIN入力フィールドの設定
     */
    private fun configureInputFields() {
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.password_field)
            ?.textField
            ?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(passwordMaxLength))

        // One filter array is shared by the PIN and re-entry fields, capping both at six
        // characters.
        val pinFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(pinLength))
        val pwField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.pin_field)
        val rePwField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.re_pin_field)

        pwField?.textField?.filters = pinFilters
        rePwField?.textField?.filters = pinFilters

        // Long-press is turned off on both PIN fields.
        pwField?.textField?.setLongClickable(false)
        rePwField?.textField?.setLongClickable(false)

        // Numeric keyboard with masked digits for both PIN fields.
        pwField?.textField?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        rePwField?.textField?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    /**
     * バリデーションView表示切替
     */
    private fun showValidationView(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        view?.findViewById<ValidationView>(R.id.validation_view)?.visibility = if(visible) View.VISIBLE else View.GONE
    }


    /**
     * 口座開設画面へ遷移
     */
    private fun transitionOpenAccount() {
        // navControllerを取得
        view?.let {
            Navigation.findNavController(it).navigate(R.id.action_madotabUserInformationFragment_to_openAccountFragment)
        }
    }

    /**
     * 入力方法選択画面へ遷移
     */
    private fun navigateToSelectInputMethod() {
        // navControllerを取得
        view?.let {
            // Generated directions carry loginId, email and confirmCode, which may be null, back
            // to the input-method screen.
            MadotabUserInformationFragmentDirections
                .actionToSelectInputMethodFragment(loginId, email, confirmCode)
                .apply { Navigation.findNavController(it).navigate(this) }
        }
    }

    /**
     * ScrollViewのソフトキーボードを閉じる処理を購読する
     */
    override fun onResume() {
        super.onResume()

        // Subscribes with no handlers to the ScrollView's closeSoftKeyboard stream; it is added to
        // resumeBag and dropped again in onPause.
        view?.findViewById<ScrollView>(R.id.scroll_view)
            ?.closeSoftKeyboard
            ?.subscribe()
            ?.addTo(resumeBag)
    }

    override fun onPause() {
        // clear rather than dispose keeps the bag usable, so the next onResume can add to it
        // again.
        resumeBag.clear()
        super.onPause()
    }

    override fun onDestroyView() {
        // Cleared, not disposed, because the fragment can create a new view and rebind into the
        // same bag.
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Last bag cleared, ending any follow-up calls still running from a successful submit.
        requestBag.clear()
        super.onDestroy()
    }

    /**
     * Navigates back to the input-method screen when the view exists and returns false in every
     * case.
     */
    override fun check(): Boolean {
        view?.let {
            navigateToSelectInputMethod()
        }
        return false
    }

    /**
     * {@link setupTermsLinks}
     */
    private fun createLinkText(allString: String, targetString: String, url: String): SpannableString {
        // The target string is compiled as a regular expression, so characters with regex meaning
        // in it change what matches; only the first match is linked.
        val map = HashMap<String, String>().apply { put(targetString, url) }
        return SpannableString(allString).apply {
            val (start, end) = Pattern.compile(map.entries.first().key).matcher(allString).let {
                when {
                    it.find() -> {
                        Pair(it.start(), it.end())
                    }
                    else -> {
                        // When the target is not found the span is zero-length at position 0, so
                        // no text becomes clickable.
                        Pair(0, 0)
                    }
                }
            }
            // Span uses SPAN_INCLUSIVE_INCLUSIVE across the matched range, and the clickable span
            // receives the single-entry map built above.
            setSpan(UrlClickableSpan(map, this@MadotabUserInformationFragment), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    private fun getFieldText(view: ValidationTextInputTextFieldView): String {
        // Returns the raw field text with no trimming, as sent in the request.
        return view.textField.text.toString()
    }

}
