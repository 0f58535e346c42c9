/*
 * Shows the confirmation step for a barcode payment whose details arrive as a Parcelable in the
 * fragment arguments. onViewCreated reads the model, fills in the shop, amount, fee and tax rows,
 * and starts a point-balance fetch whose result drives the "use points" checkbox. Swiping the
 * button opens a PinFragment, and an accepted PIN is sent with payBarcode. Both success and
 * failure replace the root container with a HomeFragment on the barcode result screen. Leaving the
 * screen, through the toolbar or on a load error, goes through check(), which returns to the QR
 * reader tab.
 */
package app.barcode.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.color
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.alert.PayAlertFragment
import app.qrcode.QrPaymentFragment.Argument as QrPaymentArgument
import app.qrcode.QrPaymentFragment.TabIndex as QrPaymentTabIndex
import app.qrpayment.result.QrPaymentResultFragment
import app.pin.PinFragment
import app.home2.HomeFragment
import app.home.HomeFragment as ScreenRouter
import app.util.click
import app.util.formatYen
import app.util.getUsePointStatus
import app.util.setUsePointStatus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as dismissWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushScreen
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert as showAlertDialog
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.swipeButton.SwipeButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.CompanyType
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.TaxType
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * ConditionCheck's check() is also used internally as the single exit path back to the QR reader.
 */
class QrPaymentConfirmFragment : Fragment(), ConditionCheck {

    /**
     * Async calls on this object report back by setting its model or error properties, which the
     * callbacks then read.
     */
    private var viewModel = BarcodeManager()
    /**
     * Assigned only when the balance fetch succeeds; the payment paths read
     * viewModel.pointsBalanceModel directly instead.
     */
    private var pointBalance: Int? = null
    /**
     * loadArguments must assign this before bindViews runs; reading it while unassigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var barCodeRegisterResponse: BarcodeRegisterModel

    data class Argument(val barcodeRegisterModel: BarcodeRegisterModel)

    enum class BundleKey(val key: String) {
        barCodeRegisterResponse("barCodeRegisterResponse")
    }

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Call this before the fragment is shown so that loadArguments can find the model under the
     * BundleKey entry; it returns the same instance for chaining.
     */
    fun withArgument(argument: QrPaymentConfirmFragment.Argument): QrPaymentConfirmFragment {
        arguments = Bundle().apply {
            this.putParcelable(QrPaymentConfirmFragment.BundleKey.barCodeRegisterResponse.key, argument.barcodeRegisterModel)
        }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return inflater.inflate(R.layout.qrpayment_confirm_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged every time the view is created, including on re-creation.
        AnalyticsTracker.logScreenView(PageName.qrPaymentConfirm.rawValue)
        // This must come first because bindViews calls validateBarcode, which reads the lateinit
        // model.
        this.loadArguments()
        this.bindViews(view)
    }

    /**
     * Replaces the whole root container with the home screen on its QR read tab, sliding in from
     * the left, rather than popping this fragment.
     */
    override fun check(): Boolean {
        rootActivity.setRootContainer(
            HomeFragment().withArgument(
                HomeFragment.Argument(
                    ScreenRouter.ScreenIndex.qrRead,
                    QrPaymentArgument(QrPaymentTabIndex.QrRead, false))),
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        return false
    }

    /// region Loading

    fun loadArguments() {
        // If the arguments or the parcelable are missing, the field stays unassigned.
        arguments?.let { argument ->
            argument.getParcelable<BarcodeRegisterModel>(BundleKey.barCodeRegisterResponse.key)?.let { value ->
                barCodeRegisterResponse = value
            }
        }
    }

    private fun bindViews(view: View) {
        // validateBarcode also calls populateViews, so every label is filled before any listener
        // below is attached.
        this.validateBarcode()

        // The swipe button is enabled unconditionally; the point fetch does not gate it.
        view.findViewById<SwipeButton>(R.id.swipeButtonCashout)?.let {
            it.isEnabled = true
        }

        view.findViewById<Toolbar>(R.id.navigation_toolbar)?.let {
            it.setNavigationOnClickListener {
                this.check()
            }
        }

        view.findViewById<TextView>(R.id.possession_point_label)?.apply {
            // The callback has three outcomes: with a balance model the label and checkbox are set
            // up, with an error an alert is shown and check() runs on dismiss, and with neither
            // check() runs at once. If both a model and an error are set, both branches run.
            viewModel.fetchPointsBalance {
                viewModel.pointsBalanceModel?.let { pointsInfo ->
                    pointBalance = pointsInfo.point_balance_total
                    // The balance is grouped with "%,d" in the default locale, so 12345 becomes
                    // "12,345" where the locale uses commas.
                    text = "${getString2(R.string.msg1108)} ${getFormattedString(R.string.msg1109, String.format("%,d", pointsInfo.point_balance_total))}"

                    //利用チェック
                    view.findViewById<GlideImageView>(R.id.use_mynupoint_check)?.let { useCheck ->
                        useCheck.setImageResource(
                            if (rootActivity?.getUsePointStatus() == true) R.mipmap.item_checkbox_on_black
                            else R.mipmap.item_checkbox_off_black
                        )
                        // The checkbox state is read and written through rootActivity, so
                        // showPaymentSheet and submitPin later see the same setting.
                        view.findViewById<ConstraintLayout>(R.id.use_mynupoint_group)?.let { checkGroup ->
                            checkGroup.click().subscribe {
                                // 現在のボタン状態反転させる
                                val isOn = rootActivity?.getUsePointStatus() != true;
                                rootActivity?.setUsePointStatus(isOn)
                                useCheck.setImageResource(
                                    if (isOn) R.mipmap.item_checkbox_on_black
                                    else R.mipmap.item_checkbox_off_black
                                )
                            }
                        }
                    }
                }

                viewModel.pointsBalanceError?.let { error ->
                    rootActivity.showAlertDialog(message = error.error_detail_message) {
                        this@QrPaymentConfirmFragment.check()
                    }
                }
                // A callback with neither a result nor an error is treated as a failure and leaves
                // the screen.
                if (viewModel.pointsBalanceModel == null && viewModel.pointsBalanceError == null) {
                    this@QrPaymentConfirmFragment.check()
                }
            }
        }

        view.findViewById<SwipeButton>(R.id.swipeButtonCashout)?.let {
            it.onSwipeListener = {
                this.showPaymentSheet()
            }
        }

        // A tap anywhere on the root view hides the fee explanation panel that the fee icon opens.
        val compositeDisposable = view.click().subscribe {
           view.findViewById<ConstraintLayout>(R.id.fee_information_group)?.let {
               it.visibility = View.GONE
           }
        }
        compositeDisposable.addTo(disposables)
    }

    private fun validateBarcode() {
        // The alert only sends the user back after it is dismissed; populateViews still runs
        // below, so the screen is filled in behind it.
        if (barCodeRegisterResponse.barcode == "") {
            rootActivity.showAlertDialog(message = getString2(R.string.msg828)) {
                this.check()
            }
        }
        this.populateViews()
    }

    private fun populateViews() {
        // Merchantname入力.
        view?.findViewById<AppCompatTextView>(R.id.textViewShop)?.apply {
            text = barCodeRegisterResponse.shop_name
        }

        // 支払い金額入力.
        view?.findViewById<TextView>(R.id.textViewAmount)?.apply {
            // A null fee counts as 0, so an amount of 1000 with a fee of 110 shows 1110.
            text = formatYen(barCodeRegisterResponse.amount + (barCodeRegisterResponse.fee?: 0))
        }

        // 支払い説明入力.
        view?.findViewById<TextView>(R.id.textViewExplain)?.apply {
            text = getString2(R.string.msg324)
        }
        //payb詳細表示
        if (barCodeRegisterResponse.company_type == CompanyType.payb.rawValue) {
            view?.findViewById<ConstraintLayout>(R.id.payb_detail_group)?.let {
                it.visibility = View.VISIBLE
            }
            //支払い金額 (税込の場合は、うち税額を表示する)
            view?.findViewById<TextView>(R.id.billed_amount_label)?.apply {
                // The billed row shows the amount without the fee, and the total row below adds
                // the fee back.
                text = formatYen(barCodeRegisterResponse.amount)
            }
            //決済手数料
            if ((barCodeRegisterResponse.fee?:0) > 0) {
                view?.findViewById<TextView>(R.id.fee_amount_title)?.apply {
                    text = barCodeRegisterResponse.fee_name
                }
                view?.findViewById<TextView>(R.id.fee_amount_label)?.apply {
                    text = formatYen(barCodeRegisterResponse.fee?:0)
                }
            } else {
                view?.findViewById<TextView>(R.id.fee_amount_title)?.apply {
                     visibility = View.GONE
                }
                view?.findViewById<GlideImageView>(R.id.fee_information_icon)?.apply {
                    visibility = View.GONE
                }
                view?.findViewById<TextView>(R.id.fee_amount_label)?.apply {
                    visibility = View.GONE
                }
            }
            //うち消費税タイトル,うち消費税金額
            if ((barCodeRegisterResponse.tax_type ?: "") == TaxType.include.rawValue) {
                view?.findViewById<TextView>(R.id.billed_amount_title)?.apply {
                    text = "${getString2(R.string.msg1112)}${getString2(R.string.msg1126)}"
                }
                view?.findViewById<TextView>(R.id.tax_amount_label)?.apply {
                    text = formatYen(barCodeRegisterResponse.tax_amount ?: 0)
                }
            } else {
                view?.findViewById<TextView>(R.id.billed_amount_title)?.apply {
                    text = getString2(R.string.msg1112)
                }
                view?.findViewById<TextView>(R.id.tax_amount_title)?.apply {
                    visibility = View.GONE
                }
                view?.findViewById<TextView>(R.id.tax_amount_label)?.apply {
                    visibility = View.GONE
                }
            }
            //合計支払い金額
            view?.findViewById<TextView>(R.id.total_amount_label)?.apply {
                text = formatYen(barCodeRegisterResponse.amount + (barCodeRegisterResponse.fee ?: 0))
            }

            //手数料アイコン・コメント
            view?.findViewById<GlideImageView>(R.id.fee_information_icon)?.apply {
                // Each tap toggles the panel; the description text is set only when the panel
                // opens, so it always shows the current fee_description.
                val compositeDisposable = this.click().subscribe {
                    view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.let {
                        if (it.visibility == View.VISIBLE) {
                            it.visibility = View.GONE
                        } else {
                            view?.findViewById<TextView>(R.id.fee_information_comment)?.apply {
                                text = barCodeRegisterResponse.fee_description
                            }
                            it.visibility = View.VISIBLE
                        }
                    }
                }
                compositeDisposable.addTo(disposables)
            }

            //リンク
            view?.findViewById<LinkTextView>(R.id.inquiry_link)?.let {
                it.configure(
                    "${getFormattedString(R.string.msg1116, getString2(R.string.msg1117), getString2(R.string.msg243))}",
                    linkText = "${getString2(R.string.msg243)}",
                    linkColor = R.color.kelleyGreen.color,
                    underLineTarget = LinkTextView.TargetMode.None.value
                ) {
                    // A tap on the link pushes the pay alert screen for this shop with no enter or
                    // exit animation.
                    rootActivity.pushScreen(PayAlertFragment().withArgs(PayAlertFragment.Args(barCodeRegisterResponse.shop_name)), 0, 0)
                }
            }
        }
        // 手数料ラベル入力.
        if (barCodeRegisterResponse.need_fee && barCodeRegisterResponse.company_type != CompanyType.payb.rawValue) {
            view?.findViewById<TextView>(R.id.feeTextView)?.apply {
                visibility = View.VISIBLE
                text = getFormattedString(R.string.msg834, formatYen(barCodeRegisterResponse.fee?: 0))
            }
        }
    }

    /// endregion

    /// region Actions

    private fun showPaymentSheet() {
        // When points are enabled, the whole fetched balance is offered, or null if the fetch gave
        // no model.
        var point: Int? = null
        if (rootActivity?.getUsePointStatus() == true) {
            point = viewModel.pointsBalanceModel?.point_balance_total
        }
        val pin = PinFragment()
        rootActivity.pushScreen(
            pin.withArgs(
                PinFragment.Args(
                    Pair(barCodeRegisterResponse.shop_name, barCodeRegisterResponse.amount + (barCodeRegisterResponse.fee?: 0)),
                    didComplete = {
                        val (ok, value) = it
                        rootActivity.removeContainerOnMe(pin, 0, R.anim.slide_out_bottom) {
                            // A rejected PIN is passed on as null, so it stops at the guard in
                            // submitPin.
                            this.submitPin(if (ok) { value } else { null })
                        }
                    },
                    didClose = {
                        rootActivity.dismissWithAnimation(pin, 0, R.anim.slide_out_bottom)
                    },
                    isPayment = true,
                    isCharge = false,
                    isWithdrawal = false,
                    companyType = barCodeRegisterResponse.company_type,
                    feeName = barCodeRegisterResponse.fee_name,
                    fee = barCodeRegisterResponse.fee,
                    pointBalance = point
                )
            ),
            R.anim.slide_in_bottom, 0
        )
    }

    private fun submitPin(pin: String?) {
        // A rejected or missing PIN ends the flow here without any call.
        pin ?: return
        var point: String? = null;

        //ポイントが有効な場合利用点数を設定する
        if (rootActivity?.getUsePointStatus() == true) {
            // The point count is the entire balance total as a string, so a failed balance fetch
            // sends null even when the checkbox is on.
            point = viewModel.pointsBalanceModel?.point_balance_total?.toString()
        }
        // The callback checks barcodePayModel first, and the error is looked at only if there is
        // no model.
        viewModel.payBarcode(barCodeRegisterResponse.barcode, pin, point) {
            viewModel.barcodePayModel?.let { payModel ->
                rootActivity.setRootContainer(
                    HomeFragment().withArgument(
                        HomeFragment.Argument(
                            ScreenRouter.ScreenIndex.barcodeResult,
                            QrPaymentResultFragment.Argument( 0, payModel.paid_amount, payModel.barcode, "", payModel.receipt_id)
                        )
                    ),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            } ?: run {
                // If there is no error either, or its detail message is null, nothing happens and
                // the user stays on this screen.
                viewModel.barcodePayError?.let { error ->
                    error.error_detail_message?.let { errorDetailMessage ->
                        rootActivity.setRootContainer(
                            HomeFragment().withArgument(
                                HomeFragment.Argument(
                                    ScreenRouter.ScreenIndex.barcodeResult,
                                    QrPaymentResultFragment.Argument( 0,0, "", errorDetailMessage)
                                )
                            ),
                            R.anim.slide_in_right, R.anim.slide_out_left
                        )
                    }
                }
            }
        }
    }

    /// endregion
}
