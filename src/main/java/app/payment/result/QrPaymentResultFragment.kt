/*
 * Shows the outcome of a QR payment, for either of two result types, as a success or an error
 * screen with a sound and a vibration. A caller packs an Argument into the fragment's Bundle with
 * withArguments. onViewCreated unpacks it through loadArguments and then runs setupResultView. A
 * non-blank error goes straight to showErrorLayout; otherwise the receipt is fetched by id through
 * ReceiptDetailStore, and its callback picks showResult or showErrorLayout. Every click
 * subscription goes into one CompositeDisposable, and check() sends the user back to the QR tab
 * that matches the result type.
 */
package app.payment.result

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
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
import app.base.ConditionCheck
import app.context.getColor
import app.context.getFormattedString
import app.context.getRootActivity
import app.context.getString2
import app.context.hideKeyboard
import app.help.HelpListFragment
import app.home.HomeFragment
import app.main.MainFragment
import app.qrcode.QrPaymentFragment
import app.util.DateFormatPattern
import app.util.formatYen
import app.util.getUsePointStatus
import app.util.parseDateTime
import app.util.reformatDateTime
import app.util.throttle
import app.util.throttleClicks
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/** QR決済結果画面  */
class QrPaymentResultFragment : Fragment(),
        ConditionCheck {
    /**
     * The key strings are the only link between what withArguments writes and what loadArguments
     * reads, so both sides must go through this enum.
     */
    enum class BundleKey(val key: String) {
        resultType("resultType"),
        paymentSum("paymentSum"),
        paymentCode("paymentCode"),
        errorDetail("errorDetail"),
        receiptId("receiptId")
    }

    /**
     * Only code travels in the Bundle; loadArguments maps it back by value, so an Int that matches
     * no entry leaves resultType null.
     */
    enum class ResultType(val code: Int) {
        cpm(0),
        mpm(1);

        companion object {
            /**
             * Used by the error path to pick the home screen that the retry button returns to: cpm
             * goes to qrShow and mpm goes to qrRead.
             */
            fun toScreenIndex(resultType: ResultType): HomeFragment.ScreenIndex {
                return when (resultType) {
                    cpm -> HomeFragment.ScreenIndex.qrShow
                    mpm -> HomeFragment.ScreenIndex.qrRead
                }
            }
        }
    }

    /**
     * Every field has a default, so a bare Argument() carries resultType 0, which loadArguments
     * maps to cpm.
     */
    data class Argument(
            val resultType: Int = 0,
            val paymentSum: Int = 0,
            val paymentCode: String = "",
            val errorDetail: String = "",
            val receiptId: String = ""
    ) : Serializable

    /**
     * This stays null when there are no arguments or the code is unknown; both the error and
     * success paths dereference it with !!, so a valid code has to be supplied.
     */
    private var resultType: ResultType? = null
    /**
     * Starts as the Bundle value and is replaced by the receipt's paid_amount once the fetch
     * succeeds.
     */
    private var paymentSum = 0
    /**
     * Assigned only inside showErrorLayout or showResult, so it must not be read before one of
     * them has run.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var vibrator: Vibrator
    /**
     * Assigned only on API 26 and above, inside vibrate.
     */
    private lateinit var vibrationEffect: VibrationEffect
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * After fetchReceiptDetail completes, it exposes either receiptDetail or receiptError, and the
     * callback below reads them.
     */
    private val viewModel = ReceiptDetailStore()
    private var paymentCode = ""
    /**
     * This may come from the arguments or, after a failed fetch, from the receipt error message;
     * showErrorLayout displays whichever value it holds at that point.
     */
    private var errorDetail = ""
    private var receiptId = ""

    /**
     * Closes the panel that opens when the user taps the auto-financing row or its link.
     */
    private fun hideAutoFinancingInfo() {
        view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)
                ?.visibility = View.GONE
    }

    private fun setupResultView() {
        activity?.hideKeyboard()
        // An error passed in the arguments skips the fetch altogether, and the early return also
        // skips the tap wiring below.
        if (!errorDetail.isBlank()) {
            showErrorLayout(ResultType.toScreenIndex(resultType!!))
            return
        }
        // Both types share one branch; a null resultType matches neither, so nothing is fetched
        // and no layout is switched.
        when (resultType) {
            ResultType.cpm, ResultType.mpm -> {
                // The receipt detail wins over the error. If the store holds neither, the callback
                // shows nothing.
                viewModel.fetchReceiptDetail(receiptId) {
                    viewModel.receiptDetail?.let {
                        paymentSum = it.paid_amount
                        paymentCode = it.trade_code
                        showResult(resultType!!)
                    } ?: viewModel.receiptError?.error_detail_message?.let {
                        errorDetail = it
                        showErrorLayout(ResultType.toScreenIndex(resultType!!))
                    }
                }
            }
        }
        // A tap on the background or on the success layout closes the auto-financing info panel.
        view?.findViewById<ConstraintLayout>(R.id.background)?.let {
            it.throttleClicks().subscribe { hideAutoFinancingInfo() }
                    .addTo(disposables)
        }
        view?.findViewById<ConstraintLayout>(R.id.layoutSuccess)?.let {
            it.throttleClicks().subscribe { hideAutoFinancingInfo() }
                    .addTo(disposables)
        }
    }

    /**
     * Needs the vibrator from onCreate. On API 26 and above it is a 1000 ms one-shot at the
     * default amplitude (-1); on older versions it is a 300 ms pulse.
     */
    private fun vibrate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrationEffect = VibrationEffect.createOneShot(1000, -1)
            vibrator.vibrate(vibrationEffect)
        } else {
            vibrator.vibrate(300) //300ms
        }
    }

    /**
     * Views are looked up through the root activity rather than this fragment's view. The error
     * message shown is the current errorDetail.
     */
    private fun showErrorLayout(screenIndex: HomeFragment.ScreenIndex) {
        getRootActivity().findViewById<TextView>(R.id.main_navigation_title)?.text = getString2(R.string.msg012)
        getRootActivity().findViewById<ConstraintLayout>(R.id.layoutSuccess)?.visibility = View.GONE
        getRootActivity().findViewById<ConstraintLayout>(R.id.layoutError)?.visibility = View.VISIBLE
        getRootActivity().findViewById<TextView>(R.id.textViewMessageError)?.text = errorDetail
        getRootActivity().findViewById<TextView>(R.id.textViewLinkFaq)?.apply {
            RxView.clicks(this).throttle()
                    .subscribe {
                        getRootActivity().setRootContainer(HelpListFragment(),
                                R.anim.slide_in_right, R.anim.slide_out_left)
                    }.addTo(disposables)
        }
        //やり直す
        getRootActivity().findViewById<Button>(R.id.buttonRetry)?.apply {
            RxView.clicks(this).throttle()
                    .subscribe {
                        // Retry rebuilds MainFragment: screenIndex qrRead opens the QrRead tab,
                        // and any other index opens QrShow.
                        getRootActivity().setRootContainer(MainFragment()
                                .withArgument(MainFragment.Argument(screenIndex,
                                        QrPaymentFragment.Argument(if (screenIndex == HomeFragment.ScreenIndex.qrRead)
                                            QrPaymentFragment.TabIndex.QrRead else QrPaymentFragment.TabIndex.QrShow, false))),
                                R.anim.slide_in_right, R.anim.slide_out_left)
                    }.addTo(disposables)
        }
        // A new player is created on each call, and it plays the error sound before the vibration.
        mediaPlayer = MediaPlayer.create(context, R.raw.error)
        mediaPlayer.start()
        vibrate()
    }

    /**
     * Fills the success screen from viewModel.receiptDetail, then swaps the layouts and plays the
     * completion sound.
     */
    private fun showResult(resultType: ResultType) {
        when (resultType) {
            ResultType.cpm, ResultType.mpm -> {
                getRootActivity().findViewById<TextView>(R.id.main_navigation_title)?.text =
                        getString2(R.string.msg015)
                getRootActivity().findViewById<TextView>(R.id.textViewMessageSuccess)?.text =
                        getFormattedString(R.string.msg325, getString2(R.string.msg015))
                viewModel.receiptDetail?.let {
                    getRootActivity().findViewById<TextView>(R.id.shopName).text = it.shop?.name
                    // paid_at is rewritten into the Japanese date-with-time pattern.
                    getRootActivity().findViewById<TextView>(R.id.paidTime).text = it.paid_at.reformatDateTime(
                            DateFormatPattern.dateWithTimeInJa.pattern)
                    // The used-point row appears only when point_amount is present and
                    // getUsePointStatus is true. "%,d" groups digits, so 1500 shows as 1,500 in
                    // locales that use comma grouping.
                    it.point_amount?.toInt()?.let { point ->
                        if (getUsePointStatus(getRootActivity())) {
                            view?.findViewById<ConstraintLayout>(R.id.used_point_group)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.used_point_label)?.text = getFormattedString(R.string.msg1110,
                                    getFormattedString(R.string.msg1109, String.format("%,d", point)))
                        } else {
                            view?.findViewById<ConstraintLayout>(R.id.used_point_group)?.visibility = View.GONE
                        }
                    } ?: run {
                        view?.findViewById<ConstraintLayout>(R.id.used_point_group)?.visibility = View.GONE
                    }
                    // Only a positive amount shows the row; zero or null hides it. Both the row
                    // and the highlighted amount in the link text open the info panel.
                    it.auto_financing_amount?.toInt()?.let { financingAmount ->
                        if (financingAmount > 0) {
                            view?.findViewById<ConstraintLayout>(R.id.auto_financing_group)?.let { conLay ->
                                conLay.visibility = View.VISIBLE
                                conLay.throttleClicks().subscribe {
                                    view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)
                                            ?.visibility = View.VISIBLE
                                }.addTo(disposables)
                            }
                            view?.findViewById<LinkTextView>(R.id.auto_financing_text)?.configure(
                                    formatYen(financingAmount),
                                    formatYen(financingAmount),
                                    getColor(R.color.kelleyGreen),
                                    highlightTarget = LinkTextView.TargetMode.All.value,
                                    textTarget = LinkTextView.TargetMode.None.value
                            ) {
                                view?.findViewById<ConstraintLayout>(R.id.auto_financing_information_group)
                                        ?.visibility = View.VISIBLE
                            }
                        } else {
                            view?.findViewById<ConstraintLayout>(R.id.auto_financing_group)?.visibility = View.GONE
                        }
                        // This forces the let to return non-null, because the if expression can
                        // evaluate to null through the safe calls; without it, the ?: run below
                        // could also hide the row.
                        Unit
                    } ?: run {
                        view?.findViewById<ConstraintLayout>(R.id.auto_financing_group)?.visibility = View.GONE
                    }
                    // A campaign whose display_end_at is earlier than now hides the whole area.
                    // Otherwise the area stays visible, either with a link button or, when there
                    // is no URL, with the expired label.
                    it.giftee_campaign?.let { campaign ->
                        if (campaign.display_end_at.parseDateTime() < Date()) {
                            view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.GONE
                        } else {
                            campaign.url?.let {
                                view?.findViewById<TextView>(R.id.campaign_label)
                                        ?.text = campaign.campaign_name
                                view?.findViewById<Button>(R.id.campaign_button)?.run {
                                    text = campaign.campaign_guidance
                                    // Inside run, this is the button, so it still refers to the
                                    // campaign URL, which is opened with ACTION_VIEW.
                                    throttleClicks().subscribe { View ->
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = Uri.parse(it)
                                        startActivity(intent)
                                    }.addTo(disposables)
                                }
                                // Keeps the let non-null so that the no-URL fallback runs only
                                // when url is null.
                                Unit
                            } ?: run {
                                view?.findViewById<TextView>(R.id.campaign_label)
                                        ?.visibility = View.GONE
                                view?.findViewById<Button>(R.id.campaign_button)
                                        ?.visibility = View.GONE
                                view?.findViewById<TextView>(R.id.campaign_expired_label)
                                        ?.run {
                                            text = getFormattedString(R.string.msg1063,
                                                    campaign.campaign_name)
                                            visibility = View.VISIBLE
                                        }
                            }
                            view?.findViewById<ConstraintLayout>(R.id.campaign_area)
                                    ?.visibility = View.VISIBLE
                        }
                    } ?: run {
                        view?.findViewById<ConstraintLayout>(R.id.campaign_area)
                                ?.visibility = View.GONE
                    }
                }

                // The history button replaces the root container with MainFragment on the payment
                // history screen.
                getRootActivity().findViewById<Button>(R.id.buttonHistory)?.apply {
                    RxView.clicks(this).throttle()
                            .subscribe {
                                getRootActivity().setRootContainer(MainFragment()
                                        .withArgument(MainFragment.Argument(HomeFragment.ScreenIndex.paymentHistory)),
                                        R.anim.slide_in_right, R.anim.slide_out_left)

                            }.addTo(disposables)
                }
            }
        }

        // This runs after the receipt fields are set; price and code come from the fields that the
        // fetch callback overwrote.
        getRootActivity().findViewById<ConstraintLayout>(R.id.layoutSuccess)?.visibility = View.VISIBLE
        getRootActivity().findViewById<ConstraintLayout>(R.id.layoutError)?.visibility = View.GONE
        getRootActivity().findViewById<TextView>(R.id.textViewPrice)?.text = formatYen(paymentSum)
        getRootActivity().findViewById<TextView>(R.id.textViewNumber)?.text = paymentCode

        // The completion sound replaces the player reference, just as the error path does.
        mediaPlayer = MediaPlayer.create(context, R.raw.pay_completion)
        mediaPlayer.start()
        vibrate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast needs an attached context; vibrate depends on this field being set here.
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.qrpayment_result_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // アナリティクス設定.
        AnalyticsTracker.logScreenView(PageName.qrPaymentResult.rawValue)
        // The order matters: setupResultView reads the fields that loadArguments fills.
        loadArguments()
        setupResultView()
    }

    /**
     * Does nothing when arguments are null. Missing strings become "" and a missing Int becomes 0,
     * so a Bundle without resultType resolves to cpm.
     */
    fun loadArguments() {
        arguments?.let { bundle ->
            resultType = ResultType.values()
                    .find { it.code == bundle.getInt(BundleKey.resultType.key) }
            paymentSum = bundle.getInt(BundleKey.paymentSum.key)
            paymentCode = bundle.getString(BundleKey.paymentCode.key, "")
            errorDetail = bundle.getString(BundleKey.errorDetail.key, "")
            receiptId = bundle.getString(BundleKey.receiptId.key, "")
        }
    }

    /**
     * Replaces any earlier arguments with a fresh Bundle and returns this for chaining. For
     * example, Argument(resultType = 1, receiptId = "r") yields an mpm result that fetches receipt
     * "r".
     */
    fun withArguments(argument: Argument): QrPaymentResultFragment {
        val bundle = Bundle()
        bundle.apply {
            putInt(BundleKey.resultType.key, argument.resultType)
            putInt(BundleKey.paymentSum.key, argument.paymentSum)
            putString(BundleKey.paymentCode.key, argument.paymentCode)
            putString(BundleKey.errorDetail.key, argument.errorDetail)
            putString(BundleKey.receiptId.key, argument.receiptId)
        }
        arguments = bundle
        return this
    }

    /**
     * Navigates to the QR tab that matches the result type (cpm to QrShow, mpm to QrRead) and does
     * nothing when resultType is null; false is returned in every case.
     */
    override fun check(): Boolean {
        when (resultType) {
            ResultType.cpm -> getRootActivity().setRootContainer(
                    MainFragment().withArgument(MainFragment.Argument(HomeFragment.ScreenIndex.qrShow,
                            QrPaymentFragment.Argument(QrPaymentFragment.TabIndex.QrShow, false))),
                    R.anim.slide_in_right, R.anim.slide_out_left)
            ResultType.mpm -> getRootActivity().setRootContainer(
                    MainFragment().withArgument(MainFragment.Argument(HomeFragment.ScreenIndex.qrRead,
                            QrPaymentFragment.Argument(QrPaymentFragment.TabIndex.QrRead, false))),
                    R.anim.slide_in_right, R.anim.slide_out_left)
        }
        return false
    }
}
