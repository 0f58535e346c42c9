/*
 * Shows the detail of one payment-history receipt: after the view is created it fetches that
 * receipt and fills the layout from the response in bindReceiptDetail. Callers must call
 * setReceiptId, and setPaymentDetailMode if needed, before the view is created, because
 * onViewCreated reads both once to pick the analytics page name and to make the request. Every Rx
 * subscription, both the fetch and all click streams, is added to one CompositeDisposable that is
 * cleared in onDestroyView. Back navigation, from the toolbar or through check, goes through
 * navigateBack, which pops the back stack and removes this fragment's container with slide
 * animations.
 */
package app.payment.history.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.PayAlertFragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.Logger
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable
import app.util.DateFormatPattern
import app.util.formatDate
import app.util.formatYen
import app.util.isSameDay
import app.util.parseDateTime
import app.util.singleWithLoadingView
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as addFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentStatus
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentType
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.TaxType
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptDetailResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import java.util.Date

/**
 * 支払い履歴詳細
 */
class PaymentHistoryDetailFragment : Fragment(), Titled, ConditionCheck {

    // region things

    // 支払い詳細用の画面かどうか
    private var paymentDetailMode: Boolean = false

    /**
     * Evaluated once, when the fragment instance is constructed, and exposed through the Titled
     * interface.
     */
    override val title: String = localizable(R.string.msg022)

    // 領収証ID
    private var receiptId: String = ""

    /**
     * Holds the receipt request and every click subscription. onDestroyView calls clear() rather
     * than dispose(), so the same container can take new subscriptions if the view is created
     * again.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Fills every section in one pass, top to bottom. Every lookup goes through view?, so if the
     * view is gone when the response arrives, nothing is set. The shop text is only written for
     * paid or canceled status; any other status leaves the layout's own text in place.
     */
    @SuppressLint("SetTextI18n", "CheckResult")
    private fun bindReceiptDetail(response: ReceiptDetailResponse) {
        //region 支払い情報の変更
        //region 提供元～区切りまで
        if (response.data.status == PaymentStatus.paid.rawValue) {
            // 支払い完了時
            // 提供元
            view?.findViewById<TextView>(R.id.payment_detail_shop)?.text =
                response.data.shop?.name ?: ""

        } else if (response.data.status == PaymentStatus.canceled.rawValue) {
            // 支払いキャンセル時
            // 提供元
            view?.findViewById<TextView>(R.id.payment_detail_shop)?.text = localizable(R.string.msg188) + (response.data.shop?.name ?: "")
            // 項目全体のカラーを変更する
            view?.findViewById<ConstraintLayout>(R.id.payment_history_detail_fragment_root)
                ?.setBackgroundResource(R.drawable.background_repeat_grey)
            // Canceled receipts get a grey label colour and background here. The label's text is
            // chosen further down, and that code only changes text or visibility, so this styling
            // stays.
            view?.findViewById<TextView>(R.id.payment_detail_receipt_type)
                ?.setTextColor(ContextCompat.getColor(getRootActivity(), R.color.battleshipGrey))
            view?.findViewById<TextView>(R.id.payment_detail_receipt_type)?.setBackgroundResource(
                R.drawable.corner_radious_background_light_grey_blue_alpha10
            )
        }
        // 支払日（当日の場合は時刻のみ、当日以外は曜日付きの日時で表示）
        val payment_at_date = response.data.paid_at.parseDateTime()
        // If paid_at is on the same day as now, the label shows a localized prefix plus the time
        // only. Any other day gets the date-time-with-weekday pattern. A receipt paid earlier
        // today takes the first branch; one paid yesterday takes the second.
        view?.findViewById<TextView>(R.id.payment_detail_date)?.text = if ((Date::isSameDay)(
                payment_at_date,
                Date()
            )
        ) {
            // 当日の場合は時刻の書式
            localizable(R.string.msg500) + " " + (Date::formatDate)(
                payment_at_date,
                DateFormatPattern.time.pattern
            )
        } else {
            // 曜日付きの日時の書式
            (Date::formatDate)(
                payment_at_date,
                DateFormatPattern.dateTimeWithWeekDay.pattern
            )
        }
        // 支払い金額
        view?.findViewById<TextView>(R.id.payment_detail_price_label)?.visibility = View.VISIBLE
        // The label and its value are made visible together; the same pairing repeats for the
        // receipt ID and the bank rows.
        view?.findViewById<TextView>(R.id.payment_detail_price)?.text =
            formatYen(response.data.paid_amount)
        // 領収書ID
        view?.findViewById<TextView>(R.id.payment_detail_receipt_id_label)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.payment_detail_receipt_id)?.text = response.data.trade_code
        // 扱い銀行
        view?.findViewById<TextView>(R.id.payment_detail_direct_bank_label)?.visibility = View.VISIBLE
        // Appends an asterisk to the account number, so "1234" shows as "1234*". If
        // settlement_info, direct_bank or the number is null, the row shows an empty string
        // instead.
        view?.findViewById<TextView>(R.id.payment_detail_direct_bank)?.text =
            response.data.settlement_info?.direct_bank?.bank_account_number?.let { it + "*" }
                ?: ""
        // 支払い種別
        view?.findViewById<TextView>(R.id.payment_detail_receipt_type)?.also {
            // A non-null payment_type_word from the wallet wins over the payment_type mapping
            // below and gets the msg1065 suffix.
            val paymentTypeWord = response.data.wallet?.payment_type_word
            if (paymentTypeWord != null) {
                it.text = paymentTypeWord + localizable(R.string.msg1065)
            } else {
                // selfPay, instantQr, cpm, jpqrStaticQr and staticQr all show msg040. invoiceQr
                // and the three barcode types show msg194.
                when (response.data.payment_type) {
                    PaymentType.selfPay.rawValue,
                    PaymentType.instantQr.rawValue -> {
                        it.text = localizable(R.string.msg040)
                    }
                    PaymentType.invoiceQr.rawValue -> {
                        it.text = localizable(R.string.msg194)
                    }
                    PaymentType.cpm.rawValue -> {
                        it.text = localizable(R.string.msg040)
                    }
                    PaymentType.dskBarcode.rawValue,
                    PaymentType.cnsBarcode.rawValue,
                    PaymentType.paybBarcode.rawValue -> {
                        it.text = localizable(R.string.msg194)
                    }
                    PaymentType.jpqrStaticQr.rawValue,
                    PaymentType.staticQr.rawValue -> {
                        it.text = localizable(R.string.msg040)
                    }
                    else -> {
                        // Any unlisted payment type hides the whole label, including the grey
                        // styling a canceled receipt gave it.
                        it.visibility = View.GONE
                    }
                }
            }
        }
        //endregion
        view?.findViewById<View>(R.id.bar1)?.visibility = View.VISIBLE
        //region バーコード / ポイント数　、自動融資額
        //region バーコード
        if (response.data.payment_type == PaymentType.dskBarcode.rawValue || response.data.payment_type == PaymentType.cnsBarcode.rawValue) {
            // バーコード項目のタイトル
            view?.findViewById<TextView>(R.id.payment_detail_barcode_label)?.visibility = View.VISIBLE
            // バーコード項目の内容欄
            view?.findViewById<TextView>(R.id.payment_detail_barcode)?.also {
                // dskBarcode and cnsBarcode show the barcode value here, and their fee text is
                // handled just below.
                it.visibility = View.VISIBLE
                it.text = response.data.barcode
            }
            // 手数料が必要な場合は手数料を表示
            if (response.data.need_fee == true) {
                // need_fee is compared with true, so a null need_fee counts as false. A null fee
                // with need_fee true is shown as 0 yen.
                view?.findViewById<TextView>(R.id.payment_detail_fee_text)?.also {
                    it.visibility = View.VISIBLE
                    it.text = getFormattedString(
                        R.string.msg834, formatYen(response.data.fee ?: 0)
                    )
                }
            }
        } else if (response.data.payment_type == PaymentType.paybBarcode.rawValue) {
            // バーコード項目のタイトル
            view?.findViewById<TextView>(R.id.payment_detail_barcode_label)?.visibility = View.VISIBLE
            // バーコード項目の内容欄
            view?.findViewById<TextView>(R.id.payment_detail_barcode)?.also {
                // paybBarcode shows the barcode but no fee text here; its fee appears in payb_area
                // below.
                it.visibility = View.VISIBLE
                it.text = response.data.barcode
            }
        }
        //endregion
        //region ポイント数
        response.data.point_amount?.also {
            // Null or zero points leave the row as laid out. The count is grouped with "%,d" using
            // the default locale, so 12345 becomes "12,345" where the comma is the grouping
            // separator.
            if (it > 0) {
                view?.findViewById<TextView>(R.id.payment_detail_use_point_text)?.also { textView ->
                    textView.visibility = View.VISIBLE
                    textView.text = getFormattedString(
                        R.string.msg1110, getFormattedString(
                            R.string.msg1109, String.format("%,d", it)
                        )
                    )
                }
            }
        }
        //endregion
        //region 自動融資額
        response.data.auto_financing_amount?.also {
            // Same rule as points: only a positive amount is shown, formatted as yen.
            if (it > 0) {
                view?.findViewById<TextView>(R.id.payment_detail_auto_financing_text)?.also { textView ->
                    textView.visibility = View.VISIBLE
                    textView.text = getFormattedString(
                        R.string.msg1146, formatYen(it)
                    )
                }
            }
        }
        //endregion
        //endregion
        view?.findViewById<View>(R.id.bar2)?.visibility = View.VISIBLE

        //region PAYBバーコード対応
        if (response.data.payment_type == PaymentType.paybBarcode.rawValue) {
            // The breakdown block is filled only for paybBarcode receipts.
            view?.findViewById<ConstraintLayout>(R.id.payb_area)?.visibility = View.VISIBLE
            // 請求金額
            view?.findViewById<TextView>(R.id.billed_amount_label)?.text =
                formatYen(response.data.raw_amount)
            // 手数料
            if ((response.data.fee ?: 0) > 0) {
                // A null fee is treated as 0. A positive fee puts fee_name into both title views
                // and the amount into the label. Otherwise the fee row, its info icon and the info
                // group are all hidden.
                view?.findViewById<TextView>(R.id.fee_amount_title)?.text =
                    response.data.fee_name
                view?.findViewById<TextView>(R.id.dummy_fee_amount_title)?.text =
                    response.data.fee_name
                view?.findViewById<TextView>(R.id.fee_amount_label)?.text =
                    formatYen(response.data.fee ?: 0)
            } else {
                view?.findViewById<TextView>(R.id.fee_amount_title)?.visibility = View.GONE
                view?.findViewById<GlideImageView>(R.id.fee_information_icon)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.fee_amount_label)?.visibility = View.GONE
            }
            // 請求金額（内税・外税）
            if ((response.data.tax_type ?: "") == TaxType.include.rawValue) {
                // A null tax_type is compared as an empty string, so it falls into the else
                // branch. The include type adds the msg1126 suffix to the title and shows
                // tax_amount; any other type hides both tax rows.
                view?.findViewById<TextView>(R.id.billed_amount_title)?.text =
                    localizable(R.string.msg1112) + localizable(R.string.msg1126)
                view?.findViewById<TextView>(R.id.tax_amount_label)?.text =
                    formatYen(response.data.tax_amount)
            } else {
                view?.findViewById<TextView>(R.id.billed_amount_title)?.text =
                    localizable(R.string.msg1112)
                view?.findViewById<TextView>(R.id.tax_amount_title)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tax_amount_label)?.visibility = View.GONE
            }
            // i ボタン
            view?.findViewById<GlideImageView>(R.id.fee_information_icon)?.also {
                // Each tap toggles the info group and its arrow. The description text is written
                // each time the group opens. The content_area click set up in onViewCreated hides
                // the same two views.
                it.throttleClicks().subscribe {
                    view?.findViewById<ConstraintLayout>(R.id.fee_information_group)?.also {
                        if (it.visibility == View.VISIBLE) {
                            it.visibility = View.GONE
                            view?.findViewById<View>(R.id.comment_arrow)?.visibility = View.GONE
                        } else {
                            view?.findViewById<TextView>(R.id.fee_information_comment)?.text =
                                response.data.fee_description
                            it.visibility = View.VISIBLE
                            view?.findViewById<View>(R.id.comment_arrow)?.visibility = View.VISIBLE
                        }
                    }
                }.addTo(disposables)
            }
            // お問い合わせ
            view?.findViewById<LinkTextView>(R.id.inquiry_link)?.also {
                // Only the msg243 portion of the text acts as the link. Tapping it pushes a
                // PayAlertFragment built with the shop name, or an empty string when there is no
                // shop.
                it.configure(
                    getFormattedString(
                        R.string.msg1116,
                        localizable(R.string.msg1117),
                        localizable(R.string.msg243)
                    ),
                    localizable(R.string.msg243),
                    getColor(R.color.kelleyGreen),
                    underLineTarget = LinkTextView.TargetMode.None.value
                ) {
                    getRootActivity().addFragment(
                        PayAlertFragment().withArgs(
                            PayAlertFragment.Args(
                                response.data.shop?.name ?: ""
                            )
                        ),
                        0,
                        0
                    )
                }
            }

        }
        //endregion

        //region 商品明細
        view?.findViewById<RecyclerView>(R.id.item_area)?.also { recyclerView ->
            // 支払い種別に合わせて、商品リストの内容を詰める
            val rowData = arrayListOf<ReceiptItem>()
            // Only selfPay and invoiceQr receipts fill the item list. For every other type the
            // adapter gets an empty list, along with the payment type. Each row's price is qty ×
            // unit_price, so 3 × 150 gives 450.
            if (response.data.payment_type == PaymentType.selfPay.rawValue || response.data.payment_type == PaymentType.invoiceQr.rawValue) {
                // セルフペイ・請求支払いの場合
                response.data.receipt_items?.forEach { receiptItem ->
                    rowData.add(
                        ReceiptItem(
                            name = receiptItem.item_name,
                            unitPrice = receiptItem.unit_price,
                            quantity = receiptItem.qty,
                            price = receiptItem.qty * receiptItem.unit_price
                        )
                    )
                }
            }

            // RecyclerViewに対する設定
            recyclerView.also {
                // A new layout manager and adapter are created on every bind.
                it.layoutManager = LinearLayoutManager(context)
                it.adapter =
                    ReceiptDetailAdapter(rowData, response.data.payment_type)
            }
            // No campaign object hides the area. A display_end_at earlier than now also hides it.
            // Otherwise the area is shown, with either the button or the expired label.
            response.data.giftee_campaign?.also {
                // ギフティーのレスポンスが存在する場合のみ、表示を行う
                if (it.display_end_at.parseDateTime().before(Date())) {
                    // 有効期限が過ぎている場合はキャンペーン表示を行わない
                    view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.GONE
                } else {
                    // URLが設定されている場合のみ、キャンペーンボタンの表示を行う
                    var hasUrl = false
                    // With a URL, the label and button are filled, and tapping the button starts
                    // an ACTION_VIEW intent for that URL.
                    it.url?.also { url ->
                        hasUrl = true
                        view?.findViewById<TextView>(R.id.campaign_label)?.text = it.campaign_name
                        view?.findViewById<LeafButton>(R.id.campaign_button)?.also { button ->
                            button.text = it.campaign_guidance
                            button.throttleClicks().subscribe {
                                startActivity(Intent().apply {
                                    this.action = Intent.ACTION_VIEW
                                    this.data = Uri.parse(url)
                                })
                            }.addTo(disposables)
                        }
                    }
                    // Without a URL, the label and button are hidden, and the campaign name is
                    // shown through msg1063 instead.
                    if (!hasUrl) {
                        view?.findViewById<TextView>(R.id.campaign_label)?.visibility = View.GONE
                        view?.findViewById<LeafButton>(R.id.campaign_button)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.campaign_expired_label)?.also { textView ->
                            textView.text = getFormattedString(
                                R.string.msg1063, it.campaign_name
                            )
                            textView.visibility = View.VISIBLE
                        }
                    }
                    view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.VISIBLE
                }
            } ?: run {
                view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.GONE
            }
        }
        //endregion


    }

    /**
     * Called both from the toolbar and from check, so both back paths behave the same.
     */
    private fun navigateBack() {
        fragmentManager?.popBackStack()
        // After popping the back stack, this fragment is passed to removeContainerOnMe with the
        // reverse slide animations.
        getRootActivity().removeContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)

    }

    // endregion

    // region lifecycles


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The request below runs on each onViewCreated, so a recreated view fetches the receipt
        // again.
        super.onViewCreated(view, savedInstanceState)

        // 画面表示アナリティクスを送信する
        AnalyticsTracker.logScreenView(
            if (paymentDetailMode)
                PageName.paymentDetail.rawValue
            else
                PageName.usedPointHistoryDetail.rawValue
        )

        // Uses the receiptId set beforehand; with no setReceiptId call it is still the empty
        // string.
        ApiService.self.getReceiptDetail(receiptId)
            .singleWithLoadingView()
            .subscribe({
                bindReceiptDetail(it)
            }, {
                // On failure the error is logged and an alert is shown. The layout is left as
                // inflated, since bindReceiptDetail never runs.
                Logger.instance.debug(it)
                getRootActivity().showAlert(
                        message = localizable(R.string.msg605)
                )
            })
            .addTo(disposables)
        // Tapping the toolbar's navigation icon goes back through the same path as check.
        view.findViewById<Toolbar>(R.id.payment_history_detail_navigation_toolbar)?.setNavigationOnClickListener {
            navigateBack()
        }
        // Set before any data arrives, so the colour applies whether or not the campaign button is
        // later shown.
        view.findViewById<LeafButton>(R.id.campaign_button)?.setBackgroundColor(
            getColor(
                R.color.kelleyGreen
            )
        )
        // (i)ボタン押下時に、それ以外を押下した場合は、（i）ボタン表示をなくす画面構成にする
        view.findViewById<ConstraintLayout>(R.id.content_area)?.also {
            // Tapping the content area closes the fee information popup, whichever state it is in.
            it.throttleClicks().subscribe {
                view.findViewById<ConstraintLayout>(R.id.fee_information_group)?.visibility = View.GONE
                view.findViewById<View>(R.id.comment_arrow)?.visibility = View.GONE
            }.addTo(disposables)

        }
    }

    /**
     * Stored only in the field and read once in onViewCreated, so it must be set before the view
     * is created.
     */
    fun setPaymentDetailMode(paymentDetailMode: Boolean) {
        this.paymentDetailMode = paymentDetailMode
    }

    /**
     * Must be called before the view is created, because onViewCreated sends this ID in the
     * request.
     */
    fun setReceiptId(receiptId: String) {
        this.receiptId = receiptId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_payment_history_detail, container, false)
    }

    override fun onDestroyView() {
        // Clearing first stops subscribers from touching views that are being torn down. The
        // container is removed after super returns.
        disposables.clear()
        super.onDestroyView()
        getRootActivity().removeContainer(this)
    }
    // endregion

    override fun check(): Boolean {
        // 戻る操作時は前の画面に戻る
        navigateBack()
        // The back navigation has already run by this point, and the method always returns false.
        return false
    }

}
