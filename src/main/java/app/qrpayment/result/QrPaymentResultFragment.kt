/*
 * Shows the outcome screen after a QR or barcode payment. withArguments packs the caller's
 * Argument into a Bundle, and onViewCreated reads it back through readArguments. setupScreen then
 * either shows the error layout at once or asks ReceiptDetailStore for the receipt, and its
 * callback fills the success or error layout. Mutable fields such as paymentAmount, paymentCode,
 * errorDetail and barcode carry values from the arguments and the receipt into the show methods.
 * Both outcomes play a sound and vibrate, and every click subscription is added to one
 * CompositeDisposable. Navigating away replaces the root container with the home screen, the help
 * list or payment history.
 */
package app.qrpayment.result

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.alert.PayAlertFragment
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.context.rootContext
import app.help.HelpListFragment
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment as MainFragment
import app.payment.result.ReceiptDetailStore
import app.qrcode.QrPaymentFragment
import app.util.DateFormatPattern
import app.util.click
import app.util.formatYen
import app.util.getUsePointStatus
import app.util.parseDateTime
import app.util.reformatDateTime
import app.util.throttleFirst2 as throttle
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as addRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentType
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.TaxType
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import java.util.Date

/**
 * Besides showing the result, the fragment implements ConditionCheck. Its check() sends the user
 * back to the QR read tab rather than reporting a condition.
 */
class QrPaymentResultFragment : Fragment(), ConditionCheck {
    /**
     * These keys are shared by withArguments and readArguments, so renaming one changes both
     * sides.
     */
    enum class BundleKey(val key: String) {
        resultType("resultType"),
        paymentSum("paymentSum"),
        paymentCode("paymentCode"),
        errorDetail("errorDetail"),
        receiptId("receiptId")
    }

    /**
     * Where the payment was made: cpm = the user's own code was read by the shop, mpm = the user
     * read the shop's code. Barcode (payment slip) results are passed as cpm.
     */
    enum class ResultType(val code: Int) {
        cpm(0),
        mpm(1)
    }

    /**
     * resultType holds a ResultType.code. A non-blank errorDetail shows the error without fetching
     * the receipt; otherwise the receipt receiptId is fetched and shown.
     */
    data class Argument(
        val resultType: Int = 0,
        val paymentSum: Int = 0,
        val paymentCode: String = "",
        val errorDetail: String = "",
        val receiptId: String = ""
    ) : java.io.Serializable

    /**
     * Collects every click subscription made in setupScreen, showErrorResult and
     * showSuccessResult, including those made inside the receipt callback.
     */
    private val disposables = CompositeDisposable()
    /**
     * Starts from the paymentSum argument and is overwritten with the receipt's paid_amount on
     * success, so the shown price comes from the receipt.
     */
    private var paymentAmount = 0
    /**
     * Starts from the argument and is overwritten with the receipt's trade_code on success.
     */
    private var paymentCode = ""
    /**
     * Decides the branch in setupScreen when it comes from the arguments. On a failed fetch it
     * takes the receipt error message, which showErrorResult then displays.
     */
    private var errorDetail = ""
    /**
     * Only used as the key passed to fetchReceiptDetail; an empty value is still sent.
     */
    private var receiptId = ""
    /**
     * After fetchReceiptDetail calls back, exactly one of receiptDetail or receiptError is read,
     * with receiptDetail checked first.
     */
    private val viewModel = ReceiptDetailStore()
    /**
     * Created anew in each show method before start(), so it is only initialised once a result has
     * been shown.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Obtained once in onCreate, before onViewCreated, so vibrateDevice can rely on it.
     */
    private lateinit var vibrator: Vibrator
    /**
     * Filled only from the receipt, with a null barcode turned into an empty string, and written
     * to textViewBarcode on success.
     */
    private var barcode = ""
    /**
     * Assigned only on API 26 and above, inside vibrateDevice.
     */
    private lateinit var vibrationEffect: VibrationEffect

    /**
     * readArguments must run before setupScreen, because setupScreen branches on errorDetail and
     * fetches using receiptId.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.qrPaymentResult.rawValue)
        readArguments()
        setupScreen()
    }

    /**
     * A missing int key yields 0 and a missing string yields "". If arguments is null, every field
     * keeps its initial value, so setupScreen fetches with an empty receiptId.
     */
    fun readArguments() {
        arguments?.let {
            paymentAmount = it.getInt(BundleKey.paymentSum.key)
            paymentCode = it.getString(BundleKey.paymentCode.key) ?: ""
            errorDetail = it.getString(BundleKey.errorDetail.key) ?: ""
            receiptId = it.getString(BundleKey.receiptId.key) ?: ""
        }
    }

    /**
     * Returns this fragment, so a caller can write
     * QrPaymentResultFragment().withArguments(Argument(paymentSum = 500, receiptId = id)). The
     * keys must match those read in readArguments.
     */
    fun withArguments(argument: Argument) = apply {
        arguments = Bundle().apply {
            putInt(BundleKey.resultType.key, argument.resultType)
            putInt(BundleKey.paymentSum.key, argument.paymentSum)
            putString(BundleKey.paymentCode.key, argument.paymentCode)
            putString(BundleKey.errorDetail.key, argument.errorDetail)
            putString(BundleKey.receiptId.key, argument.receiptId)
        }
    }

    /**
     * Replaces the root container with the home screen opened on the QR read tab, the same
     * destination as the retry button, and always returns false.
     */
    override fun check(): Boolean {
        rootContext.setRootContainer(
            MainFragment().withArgument(
                MainFragment.Argument(
                    ScreenIndex.qrRead,
                    QrPaymentFragment.Argument(QrPaymentFragment.TabIndex.QrRead, false)
                )
            ),
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.qrpayment_result_fragment, container, false)
    }

    /**
     * Closes both the fee popup and the auto-financing popup. Tapping the background or the
     * success layout calls it, so a tap outside a popup dismisses it.
     */
    private fun hideFeeGroups() {
        view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)?.visibility = View.GONE
    }

    /**
     * Blank means empty or whitespace only. A whitespace-only error therefore still leads to a
     * receipt fetch.
     */
    private fun setupScreen() {
        activity?.let { hideKeyboard(it) }

        // The early return skips the fetch and also the background and success-layout click
        // subscriptions below.
        if (errorDetail.isNotBlank()) {
            showErrorResult()
            return
        }

        // 決済結果詳細を取得
        viewModel.fetchReceiptDetail(receiptId) {
            // A receipt leads to the success path. Otherwise, a receiptError carrying a message
            // leads to the error path. If both are null, or the error has no message, nothing is
            // shown.
            viewModel.receiptDetail?.let {
                paymentAmount = it.paid_amount
                paymentCode = it.trade_code
                barcode = it.barcode.orEmpty()
                showSuccessResult()
            } ?: viewModel.receiptError?.error_detail_message?.let {
                errorDetail = it
                showErrorResult()
            }
        }

        // These subscriptions are made right after the fetch is requested and do not depend on
        // what the callback later shows.
        view?.findViewById<ConstraintLayout>(R.id.background)?.click()?.subscribe {
            onBackgroundClicked()
        }?.addTo(disposables)

        view?.findViewById<ConstraintLayout>(R.id.layoutSuccess)?.click()?.subscribe {
            onSuccessLayoutClicked()
        }?.addTo(disposables)
    }

    private fun onBackgroundClicked() {
        hideFeeGroups()
    }

    private fun onSuccessLayoutClicked() {
        hideFeeGroups()
    }

    /**
     * On API 26 and above this plays a one-shot of 1000 ms at the default amplitude; older devices
     * use the legacy 300 ms call.
     */
    private fun vibrateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrationEffect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect)
        } else {
            vibrator.vibrate(300)
        }
    }

    /**
     * Looks views up through rootContext rather than this fragment's view, and switches the
     * success layout off and the error layout on.
     */
    private fun showErrorResult() {
        rootContext.findViewById<TextView>(R.id.main_navigation_title)?.text =
            getString2(R.string.msg012)
        rootContext.findViewById<ConstraintLayout>(R.id.layoutSuccess)?.visibility = View.GONE
        rootContext.findViewById<ConstraintLayout>(R.id.layoutError)?.visibility = View.VISIBLE

        rootContext.findViewById<TextView>(R.id.textViewMessageError)?.text = errorDetail
        // Both the FAQ link and the retry button pass their clicks through throttle before
        // navigating.
        rootContext.findViewById<TextView>(R.id.textViewLinkFaq)?.let { textViewLinkFaq ->
            RxView.clicks(textViewLinkFaq)
                .throttle()
                .subscribe { openHelpList(it) }
                .addTo(disposables)
        }
        rootContext.findViewById<Button>(R.id.buttonRetry)?.let { buttonRetry ->
            RxView.clicks(buttonRetry)
                .throttle()
                .subscribe { openQrReadScreen(it) }
                .addTo(disposables)
        }

        // A new player is created for each result shown, and this one plays the error sound.
        mediaPlayer = MediaPlayer.create(context, R.raw.error)
        mediaPlayer.start()

        vibrateDevice()
    }

    /**
     * The click value is ignored. The root is replaced by HelpListFragment with the same slide
     * animations used elsewhere.
     */
    private fun openHelpList(it: Any) {
        rootContext.setRootContainer(HelpListFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Goes to the same destination as check(), but ignores the click value and returns nothing.
     */
    private fun openQrReadScreen(it: Any) {
        rootContext.setRootContainer(
            MainFragment().withArgument(
                MainFragment.Argument(
                    ScreenIndex.qrRead,
                    QrPaymentFragment.Argument(QrPaymentFragment.TabIndex.QrRead, false)
                )
            ),
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    /**
     * Fills a payment-type section first. paybBarcode gets a full breakdown, cnsBarcode and
     * dskBarcode get only a fee row, and other types get neither. The points, auto-financing and
     * campaign sections apply to every type, and the shared header is filled last.
     */
    private fun showSuccessResult() {
        viewModel.receiptDetail?.let { model ->
            if (model.payment_type == PaymentType.paybBarcode.rawValue) {
                rootContext.findViewById<TextView>(R.id.payb_shop_name)?.let {
                    it.text = model.shop?.name
                    it.visibility = View.VISIBLE
                }

                rootContext.findViewById<TextView>(R.id.payb_paid_time)?.let {
                    it.text = viewModel.receiptDetail?.paid_at?.reformatDateTime(DateFormatPattern.dateWithTimeInJa.pattern)
                    it.visibility = View.VISIBLE
                }

                // These two lookups use no safe call, unlike the others in this method.
                rootContext.findViewById<TextView>(R.id.shopName).visibility = View.GONE
                rootContext.findViewById<TextView>(R.id.paidTime).visibility = View.GONE

                view?.findViewById<ConstraintLayout>(R.id.payb_detail_group)?.visibility =
                    View.VISIBLE

                view?.findViewById<TextView>(R.id.billed_amount_label)?.text =
                    model.raw_amount.formatYen()

                // A null fee counts as 0. A fee of 110 shows fee_name with 110 formatted as yen,
                // while 0 or null hides the fee title, amount and info icon.
                if ((model.fee ?: 0) > 0) {
                    view?.findViewById<TextView>(R.id.fee_amount_title)?.text =
                        model.fee_name
                    view?.findViewById<TextView>(R.id.fee_amount_label)?.text =
                        (model.fee ?: 0).formatYen()

                } else {
                    view?.findViewById<TextView>(R.id.fee_amount_title)?.visibility = View.GONE
                    view?.findViewById<GlideImageView>(R.id.fee_information_icon)?.visibility =
                        View.GONE
                    view?.findViewById<TextView>(R.id.fee_amount_label)?.visibility = View.GONE
                }

                // A null tax_type is compared as "", so the tax row appears only for the explicit
                // include value, and the billed title then gets msg1126 appended.
                if ((model.tax_type ?: "") == TaxType.include.rawValue) {
                    view?.findViewById<TextView>(R.id.billed_amount_title)?.text =
                        getString2(R.string.msg1112) + getString2(R.string.msg1126)
                    view?.findViewById<TextView>(R.id.tax_amount_label)?.text =
                        model.tax_amount.formatYen()

                } else {
                    view?.findViewById<TextView>(R.id.billed_amount_title)?.text =
                        getString2(R.string.msg1112)
                    view?.findViewById<TextView>(R.id.tax_amount_title)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tax_amount_label)?.visibility = View.GONE
                }

                // The total row shows paid_amount, which is also the value paymentAmount was set
                // to in the fetch callback.
                view?.findViewById<TextView>(R.id.total_amount_label)?.text =
                    model.paid_amount.formatYen()

                // fee_description is captured once here, and each tap on the icon passes it to
                // toggleFeeInformation.
                view?.findViewById<GlideImageView>(R.id.fee_information_icon)?.let { icon ->
                    val comment = model.fee_description
                    icon.click().subscribe {
                        toggleFeeInformation(comment)
                    }.addTo(disposables)
                }

                // The whole formatted text is shown, and only the msg243 portion is coloured and
                // tappable, with no underline. A tap adds PayAlertFragment through
                // setContainerOnMe with the shop name, or "" if there is none, and passes 0 for
                // both animations.
                view?.findViewById<LinkTextView>(R.id.inquiry_link)?.configure(
                    getFormattedString(
                        R.string.msg1116,
                        getString2(R.string.msg1117),
                        getString2(R.string.msg243)
                    ),
                    getString2(R.string.msg243), getColor(R.color.kelleyGreen),
                    underLineTarget = LinkTextView.TargetMode.None.value
                ) {
                    // お問い合わせ
                    rootContext.addRootContainer(
                        PayAlertFragment().withArgs(
                            PayAlertFragment.Args(
                                model.shop?.name ?: ""
                            )
                        ),
                        0,
                        0
                    )
                }

            } else if (model.payment_type == PaymentType.cnsBarcode.rawValue || model.payment_type == PaymentType.dskBarcode.rawValue) {
                // The row appears whenever fee is non-null, so a fee of 0 still shows a 0 yen
                // line. A null fee leaves fee_group as the layout defines it.
                model.fee?.let {
                    view?.findViewById<ConstraintLayout>(R.id.fee_group)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.fee_label)?.text =
                        getFormattedString(R.string.msg834, it.formatYen())
                }
            }

            // The group shows only when point_amount is non-null and getUsePointStatus is true.
            // "%,d" groups digits, so 12345 becomes "12,345" in a locale using commas.
            model.point_amount?.also { pointAmount ->
                if (getUsePointStatus(rootContext)) {
                    // ポイント利用可能
                    view?.findViewById<ConstraintLayout>(R.id.used_point_group)?.visibility =
                        View.VISIBLE
                    view?.findViewById<TextView>(R.id.used_point_label)?.let {
                        it.text = getFormattedString(
                            R.string.msg1110,
                            getFormattedString(R.string.msg1109, "%,d".format(pointAmount))
                        )
                    }
                } else {
                    // ポイント利用不可
                    view?.findViewById<ConstraintLayout>(R.id.used_point_group)?.visibility = View.GONE

                }
            } ?: run {
                // 利用ポイントなし(null)
                view?.findViewById<ConstraintLayout>(R.id.used_point_group)?.visibility = View.GONE
            }

            // オートファイナンス
            model.auto_financing_amount?.also { autoFinancingAmount ->
                if (autoFinancingAmount > 0) {
                    // Tapping the group, or the amount link below, opens the auto-financing popup
                    // and closes the fee popup, mirroring toggleFeeInformation but without
                    // toggling.
                    view?.findViewById<ConstraintLayout>(R.id.auto_financing_group)?.let {
                        it.visibility = View.VISIBLE
                        it.click().subscribe {
                            view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.visibility = View.GONE
                            view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)?.visibility = View.VISIBLE
                        }.addTo(disposables)
                    }
                    // The text and the link target are the same formatted amount, so the entire
                    // label is the underlined link.
                    view?.findViewById<LinkTextView>(R.id.auto_financing_text)?.configure(
                        autoFinancingAmount.formatYen(),
                        autoFinancingAmount.formatYen(),
                        getColor(R.color.kelleyGreen),
                        underLineTarget = LinkTextView.TargetMode.All.value,
                        boldTarget = LinkTextView.TargetMode.None.value,
                        completion = {
                            view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.visibility = View.GONE
                            view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)?.visibility = View.VISIBLE
                        }
                    )
                } else {
                    // オートファイナンス金額が0以下の場合
                    view?.findViewById<ConstraintLayout>(R.id.auto_financing_group)?.visibility = View.GONE
                }
            } ?: run {
                // オートファイナンス金額なし(null)
                view?.findViewById<ConstraintLayout>(R.id.auto_financing_group)?.visibility = View.GONE
            }

            /***
             *  キャンペーン
             *  キャンペーン期限日 : display_end_at
             **/
            model.giftee_campaign?.also { giftee ->
                // キャンペーン期限日が過ぎている場合はキャンペーンの表示はしない
                val endDate = giftee.display_end_at.parseDateTime()
                // The end date is compared with the current time at the moment the screen is
                // filled.
                if (endDate.before(Date())) {
                    view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.GONE
                } else {
                    // With a URL, the name and guidance are shown and the button opens the URL.
                    // Without one, the label and button are hidden and the expired label shows the
                    // campaign name instead.
                    giftee.url?.also { url ->
                        view?.findViewById<TextView>(R.id.campaign_label)?.text =
                            giftee.campaign_name
                        view?.findViewById<Button>(R.id.campaign_button)?.let { button ->
                            button.text = giftee.campaign_guidance
                            button.click().subscribe {
                                openCampaignUrl(url)
                            }.addTo(disposables)
                        }

                    } ?: run {
                        view?.findViewById<TextView>(R.id.campaign_label)?.visibility =
                            View.GONE
                        view?.findViewById<Button>(R.id.campaign_button)?.visibility =
                            View.GONE

                        view?.findViewById<TextView>(R.id.campaign_expired_label)
                            ?.let { label ->
                                label.text =
                                    getFormattedString(R.string.msg1063, giftee.campaign_name)
                                label.visibility = View.VISIBLE
                            }
                    }
                    // Runs in both URL cases, so the area is visible whenever the campaign has not
                    // ended.
                    view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility =
                        View.VISIBLE
                }
            } ?: run {
                // キャンペーン情報がない場合
                view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.GONE
            }
        }

        // From here on, the code applies to every payment type and fills the shared success header
        // through rootContext.
        rootContext.findViewById<ConstraintLayout>(R.id.constraintLayoutAttention)?.visibility =
            View.GONE
        rootContext.findViewById<ConstraintLayout>(R.id.constraintLayoutResultBarcode)?.visibility =
            View.VISIBLE

        rootContext.findViewById<TextView>(R.id.main_navigation_title)?.text =
            getString2(R.string.msg015)
        // The msg015 text is passed as the argument of the msg325 format.
        val message = getFormattedString(R.string.msg325, getString2(R.string.msg015))

        rootContext.findViewById<TextView>(R.id.textViewMessageSuccess)?.text = message
        rootContext.findViewById<ConstraintLayout>(R.id.layoutSuccess)?.visibility = View.VISIBLE
        rootContext.findViewById<ConstraintLayout>(R.id.layoutError)?.visibility = View.GONE

        // Formats the receipt's paid_amount copied in the fetch callback, not the original
        // argument.
        rootContext.findViewById<TextView>(R.id.textViewPrice)?.text =
            paymentAmount.formatYen()
        rootContext.findViewById<TextView>(R.id.textViewNumber)?.text = paymentCode
        // Set even when the paybBarcode branch has hidden this view and the paid-time view below.
        rootContext.findViewById<TextView>(R.id.shopName).text =
            viewModel.receiptDetail?.shop?.name

        rootContext.findViewById<TextView>(R.id.paidTime).text = viewModel.receiptDetail?.paid_at?.reformatDateTime(
            DateFormatPattern.dateWithTimeInJa.pattern
        )
        rootContext.findViewById<TextView>(R.id.textViewBarcode)?.text = barcode
        // The history button is wired only on success, and its clicks are throttled like the
        // error-screen buttons.
        rootContext.findViewById<Button>(R.id.buttonHistory)?.let { buttonHistory ->
            RxView.clicks(buttonHistory)
                .throttle()
                .subscribe { openPaymentHistory(it) }
                .addTo(disposables)
        }

        // Plays the completion sound through a fresh player, then vibrates with the same pattern
        // as the error path.
        mediaPlayer = MediaPlayer.create(context, R.raw.pay_completion)
        mediaPlayer.start()

        vibrateDevice()
    }

    /**
     * A tap closes the fee popup when it is open. Otherwise it closes the auto-financing popup,
     * sets the description and opens the fee popup, so this path never leaves both popups open.
     */
    private fun toggleFeeInformation(description: String?) {
        view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.let { feeInformationGroup ->
            if (feeInformationGroup.visibility == View.VISIBLE) {
                feeInformationGroup.visibility = View.GONE
            } else {
                // オートファイナンスを非表示にして手数料を表示
                view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.fee_information_comment)?.text = description

                feeInformationGroup.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hands the campaign URL to whichever activity handles ACTION_VIEW for it.
     */
    private fun openCampaignUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * The click value is ignored. The root is replaced by the home screen opened at the payment
     * history index.
     */
    private fun openPaymentHistory(it: Any) {
        rootContext.setRootContainer(
            MainFragment().withArgument(MainFragment.Argument(ScreenIndex.paymentHistory)),
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }
}
