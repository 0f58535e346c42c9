/*
 * Drives the confirmation step of a QR code payment. The QR code string comes from the fragment
 * arguments. The code detail is fetched through QrCodeManager, and the screen is laid out
 * according to the detail's item type. Two types, jpqr_static and static_, let the user type an
 * amount. The other types ask the server to register a transaction for the chosen item count and
 * show the amount it returns. Swiping runs startCashout, which fixes paidAmount, may show a PIN
 * sheet, then calls submitPayment and requestPayment. Both success and failure replace the root
 * container with a HomeFragment carrying result or QR-reading arguments.
 */
package app.qrcode.pay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.context.rootContext
import app.home2.HomeFragment
import app.home.HomeFragment as Navigation
import app.pin.PinFragment
import app.qrcode.QrPaymentFragment
import app.qrpayment.result.QrPaymentResultFragment
import app.util.DateFormatPattern
import app.util.click
import app.util.closeSoftKeyboard
import app.util.formatYen
import app.util.reformatDateTime
import app.util.removeYenAndCommas as removeYenAndComma
import app.util.setTextWatcher
import app.util.setUsePointStatus
import app.util.throttleFirst2 as throttle
import app.util.getUsePointStatus as usePointStatus
import com.jakewharton.rxbinding2.view.RxView.clicks
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as presentBottomSheet
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.swipeButton.SwipeButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.PayDetailType
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeDetailModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * Implements ConditionCheck so that check() also serves as the back action. It always sends the
 * user to the QR reading tab and returns false.
 */
class QrPaymentConfirmFragment : Fragment(), ConditionCheck {
    /**
     * Yen amount passed to putQrCode and shown in the PIN sheet. startCashout sets it from the
     * typed amount field for case 1 and 2 types, otherwise from qrCodePayTranModel.paid_amount.
     */
    private var paidAmount: Int = 0
    /**
     * Holds every Rx subscription made in bindViews and applyDetailLayout through addTo.
     */
    private val disposables = CompositeDisposable()

    /**
     * Bundle keys: withArgument writes and readArguments reads under the same key string, so both
     * sides must use this enum.
     */
    enum class ArgumentKey(val key: String){
        qrCode("qrCode"),
    }

    /**
     * Value given to withArgument. An omitted qrCode stays empty, which loadQrDetail treats as a
     * missing code.
     */
    data class Argument (
        val qrCode: String = "",
        ) {
    }

    /**
     * Filled by readArguments, which onViewCreated runs before bindViews, so loadQrDetail sees the
     * argument value.
     */
    private var qrCode: String = ""
    /**
     * Stays null until applyDetailLayout matches the detail's qr_item_type. While it is null or
     * unmatched, every case mapping in this class yields -1.
     */
    private var payDetailType: PayDetailType? = null

    /**
     * An empty code shows an alert whose action calls check(), returning the user to the QR
     * reading tab.
     */
    private fun loadQrDetail() {
        if(qrCode == "") {
            rootContext.showAlert(null, getString2(R.string.msg828), false, null, null) { check() }
        }
        // The callback reads its outcome from viewModel fields. A null qrCodeDetailError counts as
        // success and lays out the screen for the loaded detail.
        viewModel.fetchQrCodeDetail(qrCode = qrCode) {
            if(viewModel.qrCodeDetailError == null) {
                applyDetailLayout()
            }else {
                viewModel.qrCodeDetailError?.also {
                    // Falls back to the local msg828 text when the server error carries no detail
                    // message.
                    val errorMessage = it.error_detail_message ?: getString2(R.string.msg828)
                    rootContext.showAlert(null, errorMessage, false, null, null) { check() }
                } ?: check()
            }
        }
    }
    /**
     * Each request method on this object takes a completion callback. The callbacks in this class
     * read results and errors from fields on the same object rather than from parameters.
     */
    private var viewModel = QrCodeManager()


    // Error Message
    private fun showErrorMessage(errorMessage: String) {
        // Shows a failed payment on the result screen. The result type is mpm, with zero sum and
        // an empty payment code, so only errorDetail carries information. The transition slides in
        // from the right.
        rootContext.setRootContainer(HomeFragment().withArgument(
            HomeFragment.Argument(
                screenIndex = Navigation.ScreenIndex.qrResult,
                childArgument = QrPaymentResultFragment.Argument(
                    resultType = QrPaymentResultFragment.ResultType.mpm.code,
                    paymentSum = 0,
                    paymentCode = "",
                    errorDetail = errorMessage
                )))
            ,R.anim.slide_in_right, R.anim.slide_out_left)
    }


    // Data
    private var itemCount = 1
    /**
     * Bounds applied only by updateAmount when the plus and minus buttons change the count.
     */
    private val maxItemCount = 99
    private val minItemCount = 1

    // Binding Views
    private fun bindViews(rootView: View) {

        // ----- データ取得 -----
        activity?.let { hideKeyboard(it) }

        // Starts the detail request before the listeners are wired. Its callback runs later and
        // reaches the views through view?, so it depends on the fragment still having a view.
        loadQrDetail()

        // 決済ボタン
        rootView.findViewById<SwipeButton>(R.id.swipeButtonCashout)?.isEnabled = true

        // アイテム数
        rootView.findViewById<EditText>(R.id.editTextItemCount)?.setText(itemCount.toString())

        // マイナスボタン
        val imageButtonMinus = rootView.findViewById<ImageButton>(R.id.imageButtonMinus)
        if (imageButtonMinus != null) {
            // Each accepted click passes -1 to updateAmount, which clamps the count and writes it
            // into the count field. That write fires the text subscription further down, which
            // refetches the amount.
            clicks(imageButtonMinus)
                .throttle()
                .subscribe { updateAmount(-1) }
                .addTo(disposables)
        }

        // プラスボタン
        val imageButtonPlus = rootView.findViewById<ImageButton>(R.id.imageButtonPlus)
        if (imageButtonPlus != null) {
            // Same path as the minus button with +1. updateAmount stops the count at maxItemCount.
            clicks(imageButtonPlus)
                .throttle()
                .subscribe { updateAmount(1) }
                .addTo(disposables)
        }

        //戻るボタン
        rootView.findViewById<Toolbar>(R.id.navigation_toolbar)?.setNavigationOnClickListener {
            //Navigation Toolbarのナビゲーションアイコンをクリックしたときに呼び出される処理
            check()
        }

        //マイぬポ残高
        val currentPointLabelView = rootView.findViewById<TextView>(R.id.possession_point_label)
        // The balance is fetched only when the label view exists. pointsBalanceModel, which
        // requestPayment and showCashoutSheet read, is therefore filled only through this branch.
        currentPointLabelView?.let {label ->
            viewModel.fetchPointsBalance {
                viewModel.pointsBalanceModel?.let {
                    // Groups digits with the locale's separator; in a comma locale, 12345 becomes
                    // "12,345".
                    val point = String.format("%,d", it.point_balance_total)
                    label.text =
                        getString2(R.string.msg1108) + " " + getFormattedString(R.string.msg1109, point)

                    //マイぬポ利用チェック
                    rootView.findViewById<GlideImageView>(R.id.use_mynupoint_check)?.apply {
                        // The checkbox starts from the stored point-use setting, not from a value
                        // held by this fragment.
                        setImageResource(if (rootContext.usePointStatus()) R.mipmap.item_checkbox_on_black else R.mipmap.item_checkbox_off_black)

                        val checkLayout = rootView.findViewById<ConstraintLayout>(R.id.use_mynupoint_group)
                        checkLayout?.let {
                            // Each tap flips the stored setting and the image together. The
                            // payment code later reads the stored setting again, so the last tap
                            // before swiping decides point use.
                            checkLayout.click().subscribe {

                                //マイぬポ利用設定の保存
                                val usePoint = !rootContext.usePointStatus()
                                rootContext.setUsePointStatus(usePoint)

                                //チェック画像の更新
                                setImageResource(if (usePoint) R.mipmap.item_checkbox_on_black else R.mipmap.item_checkbox_off_black)
                            }.addTo(disposables)
                        }
                    }
                }

                // A balance error shows its detail message. The alert's action returns the user to
                // the QR reading tab.
                viewModel.pointsBalanceError?.let {
                    rootContext.showAlert(
                        null,
                        it.error_detail_message,
                        false,
                        null,
                        null
                    ) { check() }
                }
            }
        }


        // スワイプボタン
        val button = rootView.findViewById<SwipeButton>(R.id.swipeButtonCashout)
        // Swiping is the only way the payment flow starts from this screen.
        button?.onSwipeListener = {

            startCashout()

        }

        // アイテム数の変化
        val editTextItemCount = rootView.findViewById<EditText>(R.id.editTextItemCount)
        if(editTextItemCount != null) {
            // afterTextChangeEvents emits the current text as soon as it is subscribed and then
            // after every edit, including the setText calls in updateAmount. The first event, "1",
            // runs before the detail loads, so fetchPaymentAmount returns early on it.
            val editTextDisposable = RxTextView.afterTextChangeEvents(editTextItemCount)?.subscribe{
                onItemCountChanged(rootView, it)
            }
            if(editTextDisposable != null) {
                editTextDisposable.addTo(disposables)
            }
        }


        //キーボードを閉じる
        rootView.closeSoftKeyboard.subscribe().addTo(disposables)

    }

    /**
     * Empty, "0" and "00" set the count to 0 and show zero yen without a server call. Any other
     * text is parsed and sent. For example, "12" makes itemCount 12 and calls payQrCodeTran with
     * "12".
     */
    private fun onItemCountChanged(rootView: View, event: TextViewAfterTextChangeEvent) {
        val editText = rootView.findViewById<EditText>(R.id.editTextItemCount)
        val curText = editText?.text.toString()

        //未入力の場合は数量を0に設定し、金額表示を0円に設定
        if (curText == "" || curText == "0" || curText == "00") {
            itemCount = 0
            //金額の更新
            val textItemAmount = rootContext.findViewById<TextView>(R.id.textViewAmount)
            if(textItemAmount != null) {
                textItemAmount.text = formatYen(0)
            }
        } else {
            itemCount = rootView.findViewById<EditText>(R.id.editTextItemCount).text.toString().toInt()
            fetchPaymentAmount()
        }
    }

    // 実決済
    private fun submitPayment(pin: String?) {
        // Does nothing until the QR detail has loaded.
        val model = viewModel.qrCodeDetailModel ?: return

        // The same type-to-number mapping appears in startCashout and applyDetailLayout. All three
        // must change together, or branches would disagree about a type.
        val payDetailTypeCase = when (payDetailType) {
            PayDetailType.jpqr_static -> 1
            PayDetailType.static_ -> 2
            PayDetailType.selfpay -> 3
            PayDetailType.invoice -> 4
            PayDetailType.qrpay -> 5
            else -> -1
        }

        when (payDetailTypeCase) {
            // For amount-entry types, putQrCode registers the typed paidAmount first.
            // requestPayment runs only when that call produced qrCodePayPutModel.
            1,
            2 -> {
                viewModel.putQrCode(
                    qrTranCode = model.qr_tran_code,
                    rawAmount = paidAmount,
                    pin = pin
                ) {
                    // 一時金額送信時にエラーが発生したら
                    if (viewModel.qrCodePayPutModel == null) {
                        // When the put failed without a detail message, nothing is shown and the
                        // flow stops.
                        val errorMessage = viewModel.qrCodePayPutError?.error_detail_message
                        if (errorMessage != null) {
                            showErrorMessage(errorMessage)
                        }
                        return@putQrCode
                    }
                    requestPayment(model, pin)
                }
            }
            // For these types, startCashout reaches here only after qrCodePayTranModel exists, so
            // the request goes straight to payment.
            3,
            4,
            5 ->
                requestPayment(model, pin)
        }
    }

    /**
     * Sends the whole point balance total as a string when point use is on and the balance has
     * loaded, and "0" otherwise. For example, a balance of 1500 with the check on gives "1500".
     */
    private fun requestPayment(qrCodeDetail: QrCodeDetailModel, pin: String?) {
        var mynupoint = "0"
        if(rootContext.usePointStatus()) {
            viewModel.pointsBalanceModel?.let {
                mynupoint = it.point_balance_total.toString()
            }
        }

        // qty is always the current itemCount, including for amount-entry types, where it stays at
        // its starting 1 unless changed.
        viewModel.payQrCode(
            qrTranCode = qrCodeDetail.qr_tran_code,
            pin = pin,
            qty = itemCount.toString(),
            usePoint = mynupoint,
        ) {
            val model = viewModel.qrCodePayModel
            // On success, the result screen receives the server's paid amount, trade code and
            // receipt id.
            if (model != null) {
                // 決済成功
                rootContext.setRootContainer(HomeFragment().withArgument(
                    HomeFragment.Argument(
                        screenIndex = Navigation.ScreenIndex.qrResult,
                        childArgument = QrPaymentResultFragment.Argument(
                            resultType = QrPaymentResultFragment.ResultType.mpm.code,
                            paymentSum = model.paid_amount,
                            paymentCode = model.trade_code,
                            errorDetail = "",
                            receiptId = model.receipt_id
                        )))
                    ,R.anim.slide_in_right, R.anim.slide_out_left)
            }
            else {
                // An error without a detail message stops silently. An invalid access token shows
                // only an alert and stays on this screen. Every other error goes to the result
                // screen.
                viewModel.qrCodePayError?.let {
                    val errorDetailMessage =
                        it.error_detail_message ?: return@payQrCode

                    // アクセストークンが無効な場合はアラートのみ表示
                    if (it.error == BankPay.Error.invalid_access_token) {
                        rootContext.showAlert(null, errorDetailMessage, false)
                        return@payQrCode
                    }

                    // 実決済エラー表示
                    showErrorMessage(errorDetailMessage)
                }
            }
        }
    }

    // 実決済の際の金額を取得
    private fun fetchPaymentAmount() {
        // Registers a transaction for the current itemCount. The stored qrCodePayTranModel is the
        // amount startCashout later pays. A failure shows msg607 and returns to the reading tab;
        // success writes paid_amount into textViewAmount.
        val model = viewModel.qrCodeDetailModel ?: return

        viewModel.payQrCodeTran(model.qr_tran_code, itemCount.toString()) {

            val payQrCodeTranModel = viewModel.qrCodePayTranModel ?: run {
                // 金額の取得に失敗したとき
                rootContext.showAlert(null, getString2(R.string.msg607), false, null, null) { check() }
                return@payQrCodeTran
            }

            // 金額更新
            view?.findViewById<TextView>(R.id.textViewAmount)?.text = formatYen(payQrCodeTranModel.paid_amount)
        }

    }

    // 一時金額での決済リクエスト（新たなトランザクションが発生）
    private fun resetPaymentRequest() {
        // Repeats the registration that startCashout found missing. On success it calls
        // startCashout again, which now finds the model; on failure it goes to the result screen
        // with msg607.
        viewModel.qrCodeDetailModel?.let { model ->

            viewModel.payQrCodeTran(model.qr_tran_code, itemCount.toString()) {

                viewModel.qrCodePayTranModel ?: run {
                    // 決済リクエストに失敗したとき
                    showErrorMessage(getString2(R.string.msg607))
                    return@payQrCodeTran
                }

                startCashout()
            }
        }

        // Runs at once, before the request completes, so the button is back in its start state
        // while the retry is pending.
        view?.findViewById<SwipeButton>(R.id.swipeButtonCashout)?.resetButton()
    }

    // 実決済＆スワイプボタン実行時
    private fun startCashout() {

        // Swiping before the detail has loaded does nothing.
        val model = viewModel.qrCodeDetailModel ?: return

        when (
            when (payDetailType) {
                PayDetailType.jpqr_static -> 1
                PayDetailType.static_ -> 2
                PayDetailType.selfpay -> 3
                PayDetailType.invoice -> 4
                PayDetailType.qrpay -> 5
                else -> -1
            }
        ) {
            1,
            2 -> {
                // 入力された一時金額を保持
                val paidAmountOf = view?.findViewById<TextView>(R.id.editTextAmount)
                val paidAmountText = paidAmountOf?.text.toString()
                // The text of the amount field is stripped by removeYenAndComma and parsed.
                // onAmountTextChanged keeps the button disabled unless this parse gives more than
                // zero.
                paidAmount = paidAmountText.removeYenAndComma().toInt()
                // セルフ認証が必要な場合は認証を挟む
                if (model.shop.needs_self_pay_auth) {
                    showCashoutSheet()
                } else {
                    submitPayment(null)
                }
            }
            else -> {
                // 登録済みの取引の金額を使う
                val payQrCodeTranModel = viewModel.qrCodePayTranModel

                // 金額登録完了したら
                if (payQrCodeTranModel != null) {
                    // Pays the amount the server registered, not the number shown on screen.
                    paidAmount = payQrCodeTranModel.paid_amount
                } else {
                    // 取引登録エラーの場合は取引登録からやり直すようにする
                    resetPaymentRequest()
                    return
                }

                // セルフ認証が必要な場合は認証を挟む
                if (model.shop.needs_self_pay_auth) {
                    showCashoutSheet()
                } else {
                    submitPayment(pin = null)
                }
            }
        }
    }

    /**
     * Runs from the detail callback and is the only place that sets payDetailType.
     */
    private fun applyDetailLayout() {

        val model = viewModel.qrCodeDetailModel ?: return

        // ----- 取引種別に線ってUI変更 -----

        // 該当するタイプを検索
        val type = PayDetailType.values().firstOrNull { it.rawValue == model.qr_item_type }

        // タイプと合わなければ非表示
        payDetailType = type

        val payDetailTypeCase = when (payDetailType) {
            PayDetailType.jpqr_static -> 1
            PayDetailType.static_ -> 2
            PayDetailType.selfpay -> 3
            PayDetailType.invoice -> 4
            PayDetailType.qrpay -> 5
            else -> -1
        }

        when (payDetailTypeCase) {
            1,
            2 -> {
                // Amount-entry layout: the item, button and payment-info panels are hidden, the
                // caution block is shown, and the amount field takes the place of the amount
                // label.
                view?.findViewById<ConstraintLayout>(R.id.layoutSelfpay)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutButton)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutPaymentInfo)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.selfPaymentCaution)?.visibility =
                    View.VISIBLE

                view?.findViewById<TextView>(R.id.textViewExplain)?.text =
                    getString2(R.string.msg1015)
                view?.findViewById<AppCompatTextView>(R.id.textViewShop)?.text =
                    model.shop.shop_name
                // 金額欄編集
                view?.findViewById<EditText>(R.id.editTextAmount)?.visibility = View.VISIBLE
                // The field starts as the msg011 text followed by "0".
                view?.findViewById<EditText>(R.id.editTextAmount)?.setText(
                    getString2(R.string.msg011) + "0",
                    TextView.BufferType.NORMAL
                )
                view?.findViewById<TextView>(R.id.textViewAmount)?.visibility = View.GONE

                val editText = view?.findViewById<EditText>(R.id.editTextAmount)
                editText?.let { editTextAmount ->
                    val editTextDisposable = RxTextView.afterTextChangeEvents(editTextAmount).subscribe{
                        onAmountTextChanged(editTextAmount, it)
                    }
                    editTextDisposable.addTo(disposables)
                    // キーボード表示
                    editTextAmount.isFocusable = true
                    editTextAmount.isFocusableInTouchMode = true
                    // 長押しでのコピー＆ペースト　禁止
                    editTextAmount.isLongClickable = false
                    editTextAmount.setTextWatcher()
                    // カーソル表示調整
                    editTextAmount.setSelection(editTextAmount.text.length)
                }

                // スワイプボタンを動かす
                ConstraintSet().run {
                    // Clones the root's current constraints, then anchors the swipe button's top
                    // to the caution block and drops its bottom link. applyTo writes the whole set
                    // back, which is why cloning must come first.
                    clone(view?.findViewById<ConstraintLayout>(R.id.qrpayment_confirm_fragment_root))
                    connect(R.id.swipeButtonCashout, ConstraintSet.TOP, R.id.selfPaymentCaution, ConstraintSet.BOTTOM)
                    clear(R.id.swipeButtonCashout, ConstraintSet.BOTTOM)
                    applyTo(view?.findViewById<ConstraintLayout>(R.id.qrpayment_confirm_fragment_root))
                }
            }
            // Selfpay shows the item name, description and image, with temp_paid_amount until
            // fetchPaymentAmount replaces the main amount label.
            3 -> {
                view?.findViewById<ConstraintLayout>(R.id.layoutSelfpay)?.visibility = View.VISIBLE
                view?.findViewById<ConstraintLayout>(R.id.layoutPaymentInfo)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutButton)?.visibility = View.VISIBLE

                view?.findViewById<TextView>(R.id.textViewExplain)?.text = getString2(R.string.msg324)
                view?.findViewById<AppCompatTextView>(R.id.textViewShop)?.text = model.shop.shop_name
                view?.findViewById<TextView>(R.id.textViewAmount)?.text = formatYen(model.temp_paid_amount)


                view?.findViewById<TextView>(R.id.textViewItemName)?.text = model.item_name
                view?.findViewById<TextView>(R.id.textViewItemAmount)?.text = formatYen(model.temp_paid_amount)
                view?.findViewById<TextView>(R.id.textViewItemDiscription)?.text = model.item_description

                model.item_image_file?.let{
                    // The image may load here and again from the layout listener registered in
                    // onStart.
                    view?.findViewById<GlideImageView>(R.id.imageViewItem)?.loadUrl(it)
                }
            }

            4 -> {

                view?.findViewById<ConstraintLayout>(R.id.layoutSelfpay)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutButton)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutPaymentInfo)?.visibility = View.VISIBLE

                view?.findViewById<TextView>(R.id.textViewExplain)?.text = getString2(R.string.msg324)
                view?.findViewById<AppCompatTextView>(R.id.textViewShop)?.text = model.shop.shop_name

                view?.findViewById<TextView>(R.id.textViewPaymentName)?.text = model.item_name


                // 有効期限が存在すれば
                // 無ければ隠す
                if (model.expired_at != null) {
                    // A present expiry is reformatted with the year-month-day pattern. A missing
                    // one makes its row INVISIBLE, which keeps its space in the layout.
                    val yymmdd = model.expired_at.reformatDateTime(
                        DateFormatPattern.yearMonthDay.pattern
                    )

                    view?.findViewById<TextView>(R.id.textViewPaymentExpire)?.text = yymmdd
                }
                else {
                    view?.findViewById<ConstraintLayout>(R.id.layoutExpire)?.visibility = View.INVISIBLE
                }
            }
            5 -> {
                // qrpay shows only the shop and the amount.
                view?.findViewById<ConstraintLayout>(R.id.layoutSelfpay)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutButton)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.layoutPaymentInfo)?.visibility = View.GONE

                view?.findViewById<TextView>(R.id.textViewExplain)?.text = getString2(R.string.msg324)
                view?.findViewById<AppCompatTextView>(R.id.textViewShop)?.text = model.shop.shop_name
                view?.findViewById<TextView>(R.id.textViewAmount)?.text = formatYen(model.temp_paid_amount)
            }
            else -> {
                // Unmatched types use INVISIBLE for two panels, so they keep their space while
                // showing nothing.
                view?.findViewById<ConstraintLayout>(R.id.layoutSelfpay)?.visibility = View.INVISIBLE
                view?.findViewById<ConstraintLayout>(R.id.layoutButton)?.visibility = View.INVISIBLE
                view?.findViewById<ConstraintLayout>(R.id.layoutPaymentInfo)?.visibility = View.GONE
            }
        }

        // 金額入力式以外は金額を取得
        if (payDetailTypeCase != 1 && payDetailTypeCase != 2) {
            fetchPaymentAmount()
        }
    }

    /**
     * The button is enabled only for a parsed amount above zero. Unparsable text counts as 0; for
     * example, "12a" gives null, then 0, so the button is disabled.
     */
    private fun onAmountTextChanged(amountField: EditText, event: TextViewAfterTextChangeEvent) {
        val swipeButton = view?.findViewById<SwipeButton>(R.id.swipeButtonCashout)
        val amountText = amountField.text.toString()
        if (swipeButton != null) {
            swipeButton.isEnabled = (amountText.removeYenAndComma().toIntOrNull() ?: 0) > 0
        }
    }

    // ----- ここまで決済 -----

    private fun showCashoutSheet() {
        // Passes the shop name and paidAmount to the PIN sheet. pointBalance stays null unless
        // point use is on and the balance has loaded.
        val context = rootContext
        viewModel.qrCodeDetailModel?.let { model ->

            val fragment = PinFragment()
            var mynupoint: Int? = null
            if(context.usePointStatus()) {
                viewModel.pointsBalanceModel?.let {
                    mynupoint = it.point_balance_total
                }
            }
            context.presentBottomSheet(
                fragment.withArgs(
                    PinFragment.Args(
                        paymentInfo = Pair(
                            model.shop.shop_name,
                            paidAmount
                        ),
                        didComplete = { bool ->
                            rootContext.removeContainerOnMe(fragment, 0, R.anim.slide_out_bottom) {
                                // After the sheet is removed, a true first element submits its
                                // second element as the PIN. Otherwise an empty PIN string is
                                // sent.
                                submitPayment(pin = if (bool.first) bool.second else "" )
                            }
                        },
                        didClose = {
                            rootContext.removeContainerOnMe(fragment, 0, R.anim.slide_out_bottom)
                        },
                        isPayment = true,
                        isRegistration = false,
                        isChange = false,
                        pointBalance = mynupoint
                    )
                ),
                R.anim.slide_in_bottom,
                0
            )
        }
        // Resets the button as soon as the sheet is presented, so closing the sheet leaves the
        // button ready to swipe again.
        view?.findViewById<SwipeButton>(R.id.swipeButtonCashout)?.resetButton()
    }

    // アイテム数の変更
    private fun updateAmount(changevalue: Int) {
        // Clamps to the bounds: 99 plus 1 gives 100, which becomes 99, and 1 minus 1 gives 0,
        // which becomes 1. The setText that follows fires the count field's text subscription.
        itemCount += changevalue
        if (itemCount < minItemCount) {
            itemCount = minItemCount
        }
        else if(maxItemCount < itemCount) {
            itemCount = maxItemCount
        }
        val editText = view?.findViewById<EditText>(R.id.editTextItemCount)
        editText?.setText(itemCount.toString())
        editText?.isLongClickable = false   // 長押しでのコピー＆ペースト　禁止
    }

    // --------- ここからUIEvent --------

    // レイアウト確定後に商品画像を読み込む
    override fun onStart() {
        super.onStart()
        // Each onStart adds a new listener when the image view exists.
        val imageView = view?.findViewById<GlideImageView>(R.id.imageViewItem) ?: return
        imageView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // サイズが確定するまで待つ
                if (imageView.measuredWidth <= 0 || imageView.measuredHeight <= 0) {
                    // Layout passes before the image has a nonzero size are ignored, and the
                    // listener stays registered.
                    return
                }
                // 一回でいい
                imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // 画像の読み込み
                if( viewModel.qrCodeDetailModel?.item_image_file != null) {
                    // Loads the item image only when the detail has loaded and carries an image
                    // URL. Otherwise nothing is shown.
                    viewModel.qrCodeDetailModel?.let{
                        it.item_image_file?.let {
                            imageView.loadUrl(it)
                        }
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // readArguments must come before bindViews, because bindViews starts the detail fetch with
        // qrCode.
        AnalyticsTracker.logScreenView(PageName.qrPaymentConfirm.rawValue)
        readArguments()
        bindViews(view)
    }

    // --------- ここからArgument --------

    fun readArguments() {
        // 引数取得
        arguments?.let {
            // A missing key or a null value leaves qrCode empty, which leads to the alert in
            // loadQrDetail.
            qrCode = it.getString(ArgumentKey.qrCode.key) ?: ""
        }
    }

    /**
     * Replaces the whole arguments bundle and returns the same fragment, so creation and arguments
     * can be chained.
     */
    fun withArgument(argument : Argument): QrPaymentConfirmFragment {
        arguments = Bundle().apply {
            putString(ArgumentKey.qrCode.key, argument.qrCode)
        }
        return this
    }


    // --------- ここまでArgument --------

    // --------- ここからUIOverride --------

    override fun check(): Boolean {
        // Used by the toolbar back button and by alert actions. It hides the keyboard, then shows
        // the QR reading tab with isCheckReAuth false, sliding in from the left.
        activity?.let { hideKeyboard(it) }
        rootContext.setRootContainer(HomeFragment().withArgument(
            HomeFragment.Argument(
                screenIndex = Navigation.ScreenIndex.qrRead,
                childArgument = QrPaymentFragment.Argument(
                    tabIndex = QrPaymentFragment.TabIndex.QrRead,
                    isCheckReAuth = false
                )))
        ,R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    // --------- ここまでUIOverride --------

    // ----- ここからViewLifecycle -----

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.qrpayment_confirm_fragment, container, false)
    }
}
