/*
 * Lets the user edit a daily and a monthly usage limit and submits the change to the server,
 * comparing each edit against baseline limits kept in an activity-scoped view model. The baseline
 * comes either from stored FIDO authentication parameters or from a server fetch. After that,
 * every text change parses its field into the view model, recomputes limitType, recolours the
 * fields and toggles the save button. limitType records which field moved first; while it is set,
 * the other field refuses focus unless the conflict dialog copies one value into the other. Saving
 * runs the conflict check, then validateAmounts, then either a PIN sheet for increases or a direct
 * session submit, with error codes routing to re-authentication or a PIN-based retry.
 */
package app.usagelimit

import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.rootContext as rootActivity
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.pin.PinFragment
import app.ui.paymentstatus.ReceiptsStore
import app.fido.auth.SelectAuthMethodFragment
import app.usagelimit.phoneauth.PhoneAuthCodeSendFragment
import app.util.formatYen
import app.util.getFidoAuthenticationParameters
import app.util.hideKeyboardOnTouch
import app.util.removeYenAndCommas
import app.util.throttleClicks
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as popFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.PriceCustomEditText.PriceCustomEditText
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankReauthHelper
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager
import kotlin.math.floor

/**
 * Also acts as a ConditionCheck, so its check() runs when the user tries to leave the screen
 * through that interface.
 */
class UsageLimitSettingFragment: Fragment(), ConditionCheck {
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Scoped to rootActivity rather than to this fragment, so the baseline counts and edited
     * amounts it holds outlive this fragment's view. The *Count fields are the baseline limits and
     * the *Amount fields are the values currently typed.
     */
    private val viewModel: UsageLimitViewModel = ViewModelProvider(rootActivity).get(UsageLimitViewModel::class.java)
    /**
     * Which limit the user changed first relative to the baseline; None means both fields match
     * the baseline. Only updateLimitType assigns it.
     */
    private var limitType: UsageLimitType = UsageLimitType.None
    /**
     * Applied as an InputFilter.LengthFilter, so the limit counts every character in the field,
     * including any yen sign or commas from formatting.
     */
    private val maxAmountLength = 12
    /**
     * Mirrors whether the save button is enabled; check() reads it to decide whether to warn about
     * unsaved changes.
     */
    private var saveEnabled = false
    /**
     * Set from the "paymentHistoryFlag" argument; when true, reportPaymentLimits pushes the saved
     * amounts into the ReceiptsStore holder.
     */
    private var paymentHistoryFlag = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.usageLimitSetting.rawValue)
        view.findViewById<TextView>(R.id.usageLimitSettingTitle).text = getFormattedString(R.string.msg062, getString2(R.string.msg134))
        // Listeners are attached before either branch below fills the fields, so the setText calls
        // there run the text-change pipeline and recompute limitType.
        setupListeners()

        // A nonzero reception number in the FIDO parameters makes the fragment restore its state
        // from them instead of asking the server.
        if (rootActivity.getFidoAuthenticationParameters().receptionNumber != 0L) {
            val fidoAuthenticationParameters = rootActivity.getFidoAuthenticationParameters()
            viewModel.receptionNumber = fidoAuthenticationParameters.receptionNumber
            // The baseline comes from the original* values and the edited amounts from the
            // *LimitAmount values, so any edit carried in the parameters reappears as a difference
            // and re-enables saving.
            viewModel.monthlyLimitCount = fidoAuthenticationParameters.originalMonthlyLimit
            viewModel.monthlyLimitAmount = fidoAuthenticationParameters.monthlyLimitAmount
            viewModel.dailyLimitCount = fidoAuthenticationParameters.originalDailyLimit
            viewModel.dailyLimitAmount = fidoAuthenticationParameters.dailyLimitAmount

            view.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)?.setText(viewModel.monthlyLimitAmount?.let { formatYen(it.toInt())})
            view.findViewById<PriceCustomEditText>(R.id.input_daily_limit)?.setText(viewModel.dailyLimitAmount?.let { formatYen(it.toInt())})
        } else {
            // Here the baseline and the edited amount are set to the same server value, so the
            // later setText calls leave limitType at None and saving stays disabled.
            viewModel.fetchUsageLimitSetting { data ->
                viewModel.monthlyLimitCount = data.data.monthly_limit_amount
                viewModel.monthlyLimitAmount = data.data.monthly_limit_amount.toLong()
                viewModel.dailyLimitCount = data.data.daily_limit_amount
                viewModel.dailyLimitAmount = data.data.daily_limit_amount.toLong()

                view.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)?.setText(viewModel.monthlyLimitCount?.let { formatYen(it) })
                view.findViewById<PriceCustomEditText>(R.id.input_daily_limit)?.setText(viewModel.dailyLimitCount?.let { formatYen(it) })
            }
        }

        // Read only after the fields are populated; a missing key in the arguments yields false.
        this.arguments?.let{
            this.paymentHistoryFlag = it.getBoolean("paymentHistoryFlag")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.usagelimit_setting_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes this fragment's container registration from the root activity whenever the view
        // is torn down, whatever the navigation path.
        rootActivity.removeContainer(this)
    }

    /**
     * Called from the toolbar's back button and through ConditionCheck. It always returns false;
     * the screen is closed by closeScreen, either at once or from the confirm callback of the
     * unsaved-changes alert.
     */
    override fun check(): Boolean {
        // 変更したものが保存を押さずに戻った場合、アラートを表示する
        hideKeyboard(rootActivity)

        // saveEnabled is true exactly while limitType is Daily or Monthly; see updateSaveButton
        // and resetInputFields.
        if(saveEnabled) {
            rootActivity.showAlert(null, getString2(R.string.msg825), true, null, null) {
                closeScreen()
            }
        } else {
            closeScreen()
        }

        return false
    }

    /**
     * 月間利用限度額または1日利用限度額のいずれか片方でも上限金額を超えていないかチェック
     *
     * @param newDailyAmount 入力された1日利用限度額
     * @param newMonthlyAmount 入力された月間利用限度額
     * @return 検証結果（確認が必要か、メッセージを表示するか、表示するメッセージ）
     */
    private fun validateAmounts(newDailyAmount: Int, newMonthlyAmount: Int): UsageLimitValidationResult {
        // Rules are checked in order and the first match wins. For example, daily 50000 and
        // monthly 30000 fails the third rule. Daily 30000 against a baseline of 20000 passes it
        // and only needs confirmation.
        var confirmNeeded = false
        var showMessage = false
        val messageId: String

        when {
            // 1日利用限度額が0の場合

            (newDailyAmount == 0) -> {
                messageId = getFormattedString(R.string.msg811, getString2(R.string.msg095))
                showMessage = true
            }
            // 月間利用限度額が0の場合
            (newMonthlyAmount == 0) -> {
                messageId = getFormattedString(R.string.msg811, getString2(R.string.msg094))
                showMessage = true
            }
            // 1日利用限度額＞月間利用限度額の場合のエラー
            (newDailyAmount - newMonthlyAmount > 0) -> {
                messageId = getString2(R.string.msg807)
                showMessage = true
            }
            // いずれかの限度額が現在の値より増える場合は、確認が必要
            (newDailyAmount - (viewModel.dailyLimitCount ?: 0) > 0) || (newMonthlyAmount - (viewModel.monthlyLimitCount ?: 0) > 0) -> {
                messageId = ""
                confirmNeeded = true
            }
            // 上記以外の場合は特にエラーやダイアログはなし
            else -> {
                messageId = ""
            }
        }

        return UsageLimitValidationResult(confirmNeeded, showMessage, messageId)
    }

    /**
     * Plain holder for validateAmounts' answer; message is empty unless showMessage is true.
     */
    class UsageLimitValidationResult(val confirmNeeded: Boolean, val showMessage: Boolean, val message: String)

    //リスナーを登録
    private fun setupListeners() {
        /**
         * The button starts disabled; it is enabled only by updateSaveButton once limitType leaves
         * None.
         */
        saveEnabled = false
        //保存ボタン無効化
        setSaveButtonEnabled(false)

        //　1日利用限度額
        val inputDailyLimitEditText = getView()?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)

        inputDailyLimitEditText?.let{ inputDailyLimitEditText ->
            inputDailyLimitEditText.filters = arrayOf(InputFilter.LengthFilter(maxAmountLength))

            inputDailyLimitEditText.setOnFocusChangeListener { _, isFocused ->

                if(isFocused) {
                    // Only one limit may differ from the baseline at a time. If the monthly limit
                    // is already being edited, focusing the daily field is cancelled and an
                    // explanatory alert is shown instead.
                    when(limitType) {
                        UsageLimitType.UsageLimitMonthly -> {
                            hideKeyboard(rootActivity)
                            inputDailyLimitEditText.isCursorVisible = false
                            inputDailyLimitEditText.clearFocus()
                            // Both conflict callbacks are null, so a conflict only offers the
                            // copy-between-fields dialog. With no conflict, the trailing lambda
                            // shows the msg841 alert.
                            checkConflict(null, null) {
                                val message = getFormattedString(R.string.msg841, getString2(R.string.msg094))
                                rootActivity.showAlert(null, message, false, null, null, null)
                            }
                        }
                        else ->
                            inputDailyLimitEditText.isCursorVisible = true
                    }
                }
            }

            // Each edit runs a fixed order: store the parsed amount, recompute limitType, recolour
            // using the new limitType, then set the save button from it.
            val disposable = RxTextView.afterTextChangeEvents(inputDailyLimitEditText).subscribe {
                viewModel.dailyLimitAmount = parseAmount(inputDailyLimitEditText.text.toString()).toLong()
                updateLimitType()
                updateEditTextColors()
                updateSaveButton()
            }
            disposable.addTo( this.disposables )

            // Enter on key-down closes the keyboard and drops focus and is consumed. Every other
            // key event is passed through.
            inputDailyLimitEditText.setOnKeyListener { v, keyCode, event ->
                if(event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(rootActivity)
                    inputDailyLimitEditText.clearFocus()
                    true
                }else{
                    false
                }
            }
        }

        // 　月間利用限度額
        val inputMonthlyLimitEditText = getView()?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)

        inputMonthlyLimitEditText?.let {
            inputMonthlyLimitEditText.filters = arrayOf(InputFilter.LengthFilter(maxAmountLength))

            inputMonthlyLimitEditText.setOnFocusChangeListener { _, isFocused ->
                if(isFocused) {
                    when(limitType) {
                        // Mirror of the daily field's rule: once the daily limit is being edited,
                        // the monthly field cannot take focus.
                        UsageLimitType.UsageLimitDaily -> {
                            hideKeyboard(rootActivity)
                            inputMonthlyLimitEditText.isCursorVisible = false
                            inputMonthlyLimitEditText.clearFocus()
                            checkConflict(null, null) {
                                val message = getFormattedString(R.string.msg841, getString2(R.string.msg095))
                                rootActivity.showAlert(null, message, false, null, null, null)
                            }
                        }
                        else -> {
                            inputMonthlyLimitEditText.isCursorVisible = true
                            // Unlike the daily field, gaining focus here also resets the monthly
                            // text to the normal colour, clearing any red set by
                            // updateEditTextColors.
                            inputMonthlyLimitEditText.setTextColor(getColor(R.color.kelleyGreen))
                        }
                    }
                }
            }

            // MonthlyLimitChanged

            val disposable = RxTextView.afterTextChangeEvents(inputMonthlyLimitEditText).subscribe {
                viewModel.monthlyLimitAmount = parseAmount(inputMonthlyLimitEditText.text.toString()).toLong()
                updateLimitType()
                updateEditTextColors()
                updateSaveButton()
            }
            disposable.addTo( this.disposables )

            inputMonthlyLimitEditText.setOnKeyListener { v, keyCode, event ->
                if(event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(rootActivity)
                    inputMonthlyLimitEditText.clearFocus()
                    true
                }else{
                    false
                }
            }
        }

        // 保存ボタン

        val saveButton = getView()?.findViewById<Button>(R.id.save_button_usagelimit)
        saveButton?.let {
            val disposable = it.throttleClicks().subscribe {
                // Saving goes through the conflict check first. If the monthly limit is below the
                // daily one, accepting the dialog copies the values and then saves, while
                // declining resets both fields. Without a conflict it saves directly.
                checkConflict({saveLimit()}, {resetInputFields()}) {saveLimit()}
            }
            disposable.addTo( this.disposables )
        }

        // ヘッダーの戻るボタン
        val backButton = getView()?.findViewById<Toolbar>(R.id.toolbar_usagelimit)
        /**
         * The toolbar arrow follows the same unsaved-changes path as check().
         */
        backButton?.setNavigationOnClickListener {
            check()
        }
        showAnnotations()
        // 背景をタッチしたときにキーボードを閉じる
        val scrollView = getView()?.findViewById<ScrollView>(R.id.scroll_view)
        val disposable = scrollView?.hideKeyboardOnTouch()?.subscribe()
        disposable?.addTo(this.disposables)
    }

    /**
     * Support Link
     */
    fun showAnnotations(){
        val section1AnnotationLabel = getView()?.findViewById<TextView>(R.id.section_1_annotation_label)
        section1AnnotationLabel?.text = RemoteConfigManager.getString(
            RemoteConfigManager.RemoteConfigString.PaymentLimitAnnotationText)

        val section1MonthlyAmountLabel = getView()?.findViewById<TextView>(R.id.section_1_monthly_amount_label)
        // The remote config value is divided by 10000 and floored. For example, 2000000 gives 200,
        // while anything below 10000 gives 0 and hides the label.
        val monthlyAmountLimit = floor(RemoteConfigManager.getDouble(
            RemoteConfigManager.RemoteConfigDouble.MaxMonthlyPaymentLimitAmountInAppSetting
            ) / 10000).toInt()
        if(monthlyAmountLimit != 0){
            section1MonthlyAmountLabel?.text = getFormattedString(R.string.msg1080, monthlyAmountLimit)
        } else {
            section1MonthlyAmountLabel?.visibility = View.GONE
        }

        val section1DailyAmountLabel = getView()?.findViewById<TextView>(R.id.section_1_daily_amount_label)
        val dailyAmountLimit = floor(RemoteConfigManager.getDouble(
            RemoteConfigManager.RemoteConfigDouble.MaxDailyPaymentLimitAmountInAppSetting
        ) / 10000).toInt()
        if(dailyAmountLimit != 0){
            section1DailyAmountLabel?.text = getFormattedString(R.string.msg1080, dailyAmountLimit)
        } else {
            section1DailyAmountLabel?.visibility = View.GONE
        }

        val section1CautionLink = getView()?.findViewById<LinkTextView>(R.id.section_1_caution_link)
        // Only the msg355 part of the formatted text is the tappable target; tapping it slides
        // UsageLimitApplicationFragment in from the bottom.
        section1CautionLink?.configure(
            getFormattedString(R.string.msg1079, getString2(R.string.msg355)),
            getString2(R.string.msg355),
                getColor(R.color.kelleyGreen),
            0,
            0,
            LinkTextView.TargetMode.TargetOnly.value
        ) {
            val fragment = UsageLimitApplicationFragment()
            rootActivity.pushFragment(fragment, R.anim.slide_in_bottom, 0)
            }
    }

    /**
     * 表示用formatで取得した金額を計算用に数字のみに
     *
     * @param metaAmount 表示用formatで取得した金額
     * @return 数字のみの金額
     */
    private fun parseAmount(metaAmount: String): Int {
        // An empty field parses to 0, as does a string that becomes empty once the yen sign and
        // commas are removed.
        var result = 0

        if (metaAmount != "") {
            val amount = metaAmount.removeYenAndCommas()

            if (amount != "") {
                // Whatever remains after stripping must be a plain integer that fits in an Int for
                // toInt to succeed.
                result = amount.toInt()
            }
        }

        return result
    }

    /** 指定された状態に保存ボタン表記・enabledを合わせる */
    private fun setSaveButtonEnabled(isEnable: Boolean) {
        // Returns without doing anything when the view or the button is absent, so it can be
        // called before or after the view exists.
        val view = this.getView()
        if (view == null) {
            return
        }
        val button = view.findViewById<Button>(R.id.save_button_usagelimit)
        if (button == null) {
            return
        }
        // The text colour signals the enabled state alongside isEnabled.
        val colorId = if (isEnable) R.color.kelleyGreen else R.color.paleSkyBlue
        button.setTextColor(getColor(colorId))
        button.isEnabled = isEnable
    }

    /**
     * 保存ボタンの有効化・無効化
     * 画面入力内容により有効状態を切り替える
     */
    private fun updateSaveButton() {
        // Any change to either field enables saving; returning both fields to the baseline
        // disables it again.
        when (limitType) {
            UsageLimitType.UsageLimitDaily,
            UsageLimitType.UsageLimitMonthly -> saveEnabled = true
            UsageLimitType.None -> saveEnabled = false
        }
        // 保存ボタンの状態を変更
        setSaveButtonEnabled(saveEnabled)
    }

    /**
     * 画面を閉じる
     */
    private fun closeScreen() {
        hideKeyboard(rootActivity)

        // Pops the fragment manager's back stack and also removes this fragment through the root
        // activity's container helper with slide-out animations.
        val manager = fragmentManager

        if (manager != null) {
            manager.popBackStack()
        }

        rootActivity.popFragment(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * 入力された利用限度額が適切か検証し
     * OKであれば、入力された1日利用限度額と月間利用限度額でサーバー上の値を更新する
     */
    private fun saveLimit() {
        // The view model stores Longs; they are narrowed to Int here, and a null amount becomes 0.
        val newDailyAmount = viewModel.dailyLimitAmount?.toInt() ?: 0    // 入力された1日利用限度額
        val newMonthlyAmount = viewModel.monthlyLimitAmount?.toInt() ?: 0  // 入力された月間利用限度額

        // With limitType None nothing differs from the baseline, so nothing is submitted.
        when (limitType) {
            UsageLimitType.None -> {
            }
            UsageLimitType.UsageLimitMonthly,
            UsageLimitType.UsageLimitDaily -> {
                val result = validateAmounts(newDailyAmount, newMonthlyAmount)
                if (result.showMessage) {
                    showMessageDialog(result.message)
                    // The fields are reset to the baseline right away, and showMessageDialog
                    // resets them again when its alert is dismissed.
                    getView()?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)?.setText(viewModel.monthlyLimitCount?.let { formatYen(it) })
                    getView()?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)?.setText(viewModel.dailyLimitCount?.let { formatYen(it) })
                } else if (result.confirmNeeded) {
                    // An increase over the baseline is confirmed through the PIN sheet before
                    // submission. Decreases are submitted straight away with no PIN.
                    showPaymentSheet(newDailyAmount, newMonthlyAmount, limitType)
                } else {
                    submitWithSession(newDailyAmount, newMonthlyAmount, null)
                }
            }
        }
    }

    private fun submitWithPin(newDailyAmount: Int, newMonthlyAmount: Int, pin: String?) {
        // Shared completion: a null error means success. A verification_code error starts
        // re-authentication, and any other error is shown as a plain alert that leaves the fields
        // as they are.
        val completion = {errorResponse: BankPayErrorResponse? ->
            errorResponse?.let {
                if (it.error_parameter == "verification_code") {
                    showPinDialog()
                } else {
                    rootActivity.showAlert(null, it.error_detail_message, false, null, null, null)
                }
            } ?: run {
                // The success dialog closes the screen when dismissed, and the payment-history
                // screen is updated in the same step.
                showDialogMessage(getFormattedString(R.string.msg805, getString2(R.string.msg134)))
                reportPaymentLimits(newDailyAmount, newMonthlyAmount)
            }
        }

        // The amounts are not passed here; newDailyAmount and newMonthlyAmount are used only for
        // reporting after success.
        viewModel.updateUsageLimitWithPhoneAuthCode(null, pin, completion)
    }

    private fun submitWithSession(newDailyAmount: Int, newMonthlyAmount: Int, pin: String?) {
        // First attempt goes through the risk-check endpoint with the PIN, which is null when no
        // confirmation was needed.
        viewModel.updateUsageLimitWithPhoneAuthCodeWithRiskCheck(null,  pin) { errorResponse: BankPayErrorResponse? ->
            errorResponse?.let {
                when (it.error_parameter) {
                    "verification_code" -> {
                        showPinDialog()
                    }
                    "unknown_session" -> {
                        // An unknown_session error retries once through submitWithPin with the
                        // same PIN; that path has no further session fallback.
                        submitWithPin(newDailyAmount, newMonthlyAmount, pin)
                    }
                    else -> {
                        // Other errors use showMessageDialog, which resets both fields to the
                        // baseline when dismissed.
                        this.showMessageDialog(it.error_detail_message)
                    }
                }
            } ?: run {
                showDialogMessage(getFormattedString(R.string.msg805, getString2(R.string.msg134)))
                reportPaymentLimits(newDailyAmount, newMonthlyAmount)
            }
        }
    }

    /**
     * Titled alert whose dismissal closes the whole screen; it is used only after a successful
     * update.
     */
    private fun showDialogMessage(message: String) {
        rootActivity.showAlert(getString2(R.string.msg804), message) {
            closeScreen()
        }
    }

    /**
     * 利用限度額の矛盾チェック
     */
    private fun checkConflict(resolveConflictCompletion: (() -> Unit)?, unresolveConflictCompletion: (() -> Unit)?, notConflictCompletion: (() -> Unit)?) {
        // Null amounts count as 0. A conflict means the monthly amount is below the daily one
        // while a limit is being edited.
        val monthlyLimitAmount: Long = viewModel.monthlyLimitAmount ?: 0
        val dailyLimitAmount: Long = viewModel.dailyLimitAmount ?: 0
        var message: Int = -1
        var resolveConflict: (() -> Unit)? = null

        // Both conflict branches test the same amounts and differ only in message, chosen by which
        // field is being edited. With limitType None there is never a conflict.
        when {
            (limitType == UsageLimitType.UsageLimitDaily) && (monthlyLimitAmount < dailyLimitAmount) -> {
                message = R.string.msg849
                resolveConflict = resolveConflictCompletion
            }
            (limitType == UsageLimitType.UsageLimitMonthly) && (monthlyLimitAmount < dailyLimitAmount) -> {
                message = R.string.msg850
                resolveConflict = resolveConflictCompletion
            }
            else -> {
                notConflictCompletion?.invoke()
                return
            }
        }

        // The -1 initial value never reaches here, because the else branch returns first.
        showConflictDialog(getString2(message), resolveConflict, unresolveConflictCompletion)
    }

    private fun showConflictDialog(message: String, okCompletion: (() -> Unit)?, ngCompletion: (() -> Unit)?) {
        // The cancel action runs only ngCompletion. The confirm action copies the edited value
        // into the other field before okCompletion, so the text listeners have updated the view
        // model's amounts by the time saveLimit reads them.
        rootActivity.showAlert(null, message, true, null, { ngCompletion?.invoke() }) {
            copyLimitBetweenFields()
            okCompletion?.invoke()
        }
    }

    private fun copyLimitBetweenFields() {
        val monthly = getView()?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)
        val daily = getView()?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)

        // The edited field is the source. For example, with limitType Daily, daily 80000 and
        // monthly 50000, monthly becomes 80000 and the conflict disappears.
        when(limitType) {
            UsageLimitType.UsageLimitMonthly -> {
                monthly?.let {
                    daily?.setText(monthly.text.toString())
                    daily?.setTextColor(getColor(R.color.kelleyGreen))
                }
            }
            UsageLimitType.UsageLimitDaily -> {
                daily?.let {
                    monthly?.setText(daily.text.toString())
                    monthly?.setTextColor(getColor(R.color.kelleyGreen))
                }
            }
            UsageLimitType.None -> {}
        }
    }

    /**
     * メッセージ表示ダイアログ
     *
     * @param message 表示メッセージ
     */
    private fun showMessageDialog(message: String?) {
        // Any message alert shown this way discards the user's edits when it is dismissed.
        rootActivity.showAlert(null, message, false, null, null) {
            //入力欄を初期化する
            resetInputFields()
        }
    }

    /**
     * Writing the baseline text back runs the text listeners, which set the amounts back to the
     * baseline and return limitType to None.
     */
    private fun resetInputFields() {
        val monthly = getView()?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)
        monthly?.let {
            // A null baseline passes null to setText, which empties the field.
            monthly.setText(viewModel.monthlyLimitCount?.let { formatYen(it) })
            monthly.clearFocus()
        }
        val daily = getView()?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)
        daily?.let {
            daily.setText(viewModel.dailyLimitCount?.let { formatYen(it) })
            daily.clearFocus()
        }

        // Cleared explicitly here, independent of the listener-driven recomputation above.
        saveEnabled = false
        setSaveButtonEnabled(false)
    }

    /**
     * 確認ダイアログを表示し、電話番号を取得して認証コード送信画面へ遷移する
     */
    private fun showFidoDialog() {
        val message = getString2(R.string.msg840)
        // Cancelling discards the edits. Confirming fetches the user's phone number before
        // choosing where to go.
        rootActivity.showAlert(null, message, true, null, { resetInputFields() }) {
            viewModel.fetchPhoneNumber {
                // A blank number shows the stored error, if there is one, and resets the fields on
                // dismissal; with no stored error, nothing further happens.
                if (viewModel.userPhoneNumber.isBlank()) {
                    viewModel.userPhoneNumberErrorResult?.let {errorResponse: BankPayErrorResponse ->
                        rootActivity.showAlert(null, errorResponse.error_detail_message, false, null, null) {
                            resetInputFields()
                        }
                    }
                } else {
                    // With a phone number available, the flow continues in
                    // PhoneAuthCodeSendFragment.
                    val fragment = PhoneAuthCodeSendFragment()
                    rootActivity.pushFragment(fragment, R.anim.slide_in_bottom, 0)
                }
            }
        }
    }

    private fun showPaymentSheet(newDailyAmount: Int, newMonthlyAmount: Int, flag: UsageLimitType) {
        // The same PinFragment instance is captured by both callbacks, so each removes exactly the
        // sheet that was pushed.
        val fragment = PinFragment()
        rootActivity.pushFragment(fragment.withArgs(PinFragment.Args(
            null,
            {
                // Submission happens only in the completion of the slide-out, after the sheet is
                // removed, using the second component of the sheet's result as the PIN.
                rootActivity.popFragment(fragment, 0, R.anim.slide_out_bottom) {
                    when (flag) {
                        UsageLimitType.UsageLimitMonthly,
                        UsageLimitType.UsageLimitDaily -> {
                            submitWithSession(newDailyAmount, newMonthlyAmount, it.second)
                        }
                        else -> { }
                    }
                }
            },
            {
                // The cancel path only removes the sheet; the edited values and the enabled save
                // button remain.
                rootActivity.popFragment(fragment, 0, R.anim.slide_out_bottom)
            },
            null,
            0,
            true,
            false
        )), R.anim.slide_in_bottom, 0)
    }

    /* 口座情報を取得する */
    private fun showPinDialog() {
        // Re-authentication runs first, and the bank balance is fetched only once it completes.
        BankReauthHelper.startReauth {
            viewModel.fetchBankBalance{ data ->
                // 取得した口座情報から生体認証を使用する場合は、SelectAuthMethodFragmentへ遷移させる
                if (data.data.enabled_fido_biometric == true) {
                    val fragment = SelectAuthMethodFragment()
                    rootActivity.pushFragment(fragment, R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    showFidoDialog()
                }
            }
        }
    }

    /**
     * 入力値の大小で文字色を変える
     */
    private fun updateEditTextColors() {
        val dailyLimitAmount = viewModel.dailyLimitAmount?.toInt() ?: 0
        val monthlyLimitAmount = viewModel.monthlyLimitAmount?.toInt() ?: 0
        val monthly = getView()?.findViewById<PriceCustomEditText>(R.id.input_monthly_limit)
        val daily = getView()?.findViewById<PriceCustomEditText>(R.id.input_daily_limit)

        var textColor: Int

        // Only the field not being edited turns red. For example, with limitType Monthly, monthly
        // 30000 and daily 50000, the daily text turns red. With limitType None no field turns red.
        if (dailyLimitAmount > monthlyLimitAmount) {
            // UI_NG の場合は赤字

            textColor = getColor(R.color.pastelRed)

            when(limitType) {
                UsageLimitType.UsageLimitMonthly -> {
                    daily?.setTextColor(textColor)
                }
                UsageLimitType.UsageLimitDaily-> {
                    monthly?.setTextColor(textColor)
                }
                UsageLimitType.None -> {}
            }
        } else {
            // UI_OK の場合は緑字

            textColor = getColor(R.color.kelleyGreen)

            // When daily is at most monthly, both fields return to green, including any field made
            // red earlier.
            monthly?.setTextColor(textColor)
            daily?.setTextColor(textColor)
        }
    }

    /**
     * 利用限度額設定種別を判定
     *
     * サーバーとの状態の差分で増減判断する
     */
    private fun updateLimitType() {
        val currentDLA = viewModel.dailyLimitAmount?.toInt() ?: 0
        val currentMLA = viewModel.monthlyLimitAmount?.toInt() ?: 0

        var newLimitType: UsageLimitType

        // Once set, the type never switches directly between Daily and Monthly; it returns to None
        // only when both amounts match the baseline again.
        when (limitType) {
            UsageLimitType.UsageLimitDaily,
            UsageLimitType.UsageLimitMonthly -> {
                // サーバーデータと一致したらNoneに戻す
                if (viewModel.dailyLimitCount == currentDLA && viewModel.monthlyLimitCount == currentMLA) {
                    newLimitType = UsageLimitType.None
                } else {
                    return
                }
            }
            // Compares an Int? baseline with an Int, so a null baseline always counts as changed.
            // The daily field is tested first when both differ.
            UsageLimitType.None -> {
                // 差分があったら変更ありに変更する
                if (viewModel.dailyLimitCount != currentDLA) {
                    newLimitType = UsageLimitType.UsageLimitDaily
                } else if (viewModel.monthlyLimitCount != currentMLA) {
                    newLimitType = UsageLimitType.UsageLimitMonthly
                } else {
                    return
                }
            }
        }

        // Reached only when the type actually changes; every other path returns without assigning.
        limitType = newLimitType
    }

    /**
     * Runs only after a successful update.
     */
    fun reportPaymentLimits(dailyAmount: Int, monthlyAmount: Int) {
        if(paymentHistoryFlag) {
            val fragment = ReceiptsStore.getHolder()

            fragment.dailyLimitAmount = dailyAmount
            fragment.monthLimitAmount = monthlyAmount
            // The last month limit in the holder is set to the same new monthly amount before the
            // holder refreshes its views.
            fragment.lastMonthLimitAmount = monthlyAmount

            fragment.updateAmountViews()
        }
    }
}
