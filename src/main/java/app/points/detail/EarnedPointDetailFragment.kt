/*
 * Shows the details of one point transaction held in a PointAmountDetail, which a caller must hand
 * over through setPointAmountDetail before the view is created. onViewCreated logs a screen view,
 * wires the toolbar's back button, then picks one branch: a settlement point fills the payment
 * area and a campaign list, otherwise a campaign point fills the campaign area. Back navigation,
 * from the toolbar or from check(), pops the back stack and removes this fragment from the root
 * activity with slide animations. onDestroyView removes the fragment's container from the root
 * activity.
 */
package app.points.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.util.DateFormatPattern
import app.util.formatYen
import app.util.isSameDay
import app.util.parseSimpleDateTime
import app.util.reformatSimpleDateTime
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as removeWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.CampaignPoint
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointAmountDetail
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.SettlementPoint
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.UserPointTransactionType
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class EarnedPointDetailFragment : Fragment(), ConditionCheck {
    /**
     * Kept only in this field and not in the arguments bundle, so a fragment the system recreates
     * has null here and binds no section.
     */
    private var pointAmountDetail: PointAmountDetail? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.point_earned_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.earnedPointHistoryDetail.rawValue)
        view.findViewById<Toolbar>(R.id.payment_history_detail_navigation_toolbar)?.setNavigationOnClickListener {
            goBack()
        }
        // Settlement wins: when both settlement_point and campaign_point are set only the
        // settlement branch runs, and when neither is set the inflated layout is left as it is.
        pointAmountDetail?.let {
            if (it.settlement_point != null)
                bindSettlementPoint(it.settlement_point!!)
            else if (it.campaign_point != null)
                bindCampaignPoint(it.campaign_point!!)
        }
    }

    /**
     * If paid_at falls on the same calendar day as now, the msg500 string is shown in place of the
     * date; otherwise the date is reformatted to the year-month-day pattern.
     */
    private fun bindSettlementPoint(item: SettlementPoint) {
        val settlementDate = item.paid_at
        view?.findViewById<TextView>(R.id.point_earned_date)?.text = if (settlementDate.parseSimpleDateTime().isSameDay(Date())) getString2(R.string.msg500) else settlementDate.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern)
        // For a canceled earning the msg188 text is put before the shop name.
        view?.findViewById<TextView>(R.id.point_earned_shop)?.text = if (pointAmountDetail?.user_point_transaction_type == UserPointTransactionType.earnCanceled.rawValue) {
            getString2(R.string.msg188) + item.shop_name
        } else item.shop_name

        view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.payment_area)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.used_price_text)?.text = item.paid_amount.formatYen()
        // A null or zero use_point hides the row; otherwise a value such as 1200 is grouped by %,d
        // into "1,200" and wrapped in msg1109, then msg1110.
        if (item.use_point != null && item.use_point != 0) {
            view?.findViewById<TextView>(R.id.used_point_text)?.text = getFormattedString(
                R.string.msg1110,
                getFormattedString(R.string.msg1109, String.format("%,d", item.use_point))
            )
        } else {
            view?.findViewById<TextView>(R.id.used_point_text)?.visibility = View.GONE
        }

        // A missing status counts as "0", so the auto-financing line appears only when the status
        // is "1" and an amount is present.
        if ((item.auto_financing_status ?: "0") == "1") {
            item.auto_financing_amount?.let {
                view?.findViewById<TextView>(R.id.auto_financing_text)?.apply {
                    visibility = View.VISIBLE
                    text = getFormattedString(R.string.msg1146, it.toInt().formatYen())
                }
            }
        }
        // With no grant_point the payment earned-point text keeps its inflated value.
        pointAmountDetail?.grant_point?.let {
            view?.findViewById<TextView>(R.id.earned_point_text_payment)?.text =
                getFormattedString(R.string.msg1109, String.format("%,d", it))
        }
        // The campaign breakdown list is built from this settlement's grant_point_detail.
        view?.findViewById<RecyclerView>(R.id.point_campaign_list)?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(requireContext())
            val adapter = PointCampaignAdapter(item.grant_point_detail)
            it.adapter = adapter
            it.clearOnScrollListeners()
        }
    }

    private fun bindCampaignPoint(item: CampaignPoint) {
        // Without target_date the date text keeps its inflated value.
        pointAmountDetail?.target_date?.let {
            view?.findViewById<TextView>(R.id.point_earned_date)?.text = if (it.parseSimpleDateTime().isSameDay(Date())) {
                getString2(R.string.msg500)
            } else {
                it.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern)
            }
        }

        view?.findViewById<TextView>(R.id.point_earned_shop)?.text = if (pointAmountDetail?.user_point_transaction_type == UserPointTransactionType.earnCanceled.rawValue) {
            getString2(R.string.msg188) + item.campaign_name
        } else {
            item.campaign_name
        }

        // The campaign branch shows the campaign area and hides the payment area, the reverse of
        // the settlement branch.
        view?.findViewById<ConstraintLayout>(R.id.campaign_area)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.payment_area)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.earned_point_text)?.text =
            getFormattedString(R.string.msg1109, String.format("%,d", pointAmountDetail?.grant_point))
        // Shows the msg201 label, a full-width colon and the reformatted expiration date, or hides
        // the line when there is no expiration date.
        view?.findViewById<TextView>(R.id.expired_text)?.apply {
            item.expiration_date?.let {
                text = "${getString2(R.string.msg201)}：${it.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern)}"
            } ?: run {
                visibility = View.GONE
            }
        }

    }

    /**
     * Pops the back stack first, then removes this fragment through the root activity using the
     * left-in and right-out slide animations.
     */
    private fun goBack() {
        parentFragmentManager.popBackStack()
        getRootActivity().removeWithAnimation(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Binding happens only in onViewCreated, so a value set after the view exists is not shown.
     */
    fun setPointAmountDetail(pointAmountDetail: PointAmountDetail?) {
        this.pointAmountDetail = pointAmountDetail
    }

    /**
     * Runs on every view teardown, including the one after goBack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getRootActivity().removeContainer(this)
    }

    /**
     * Back requests are handled by navigating back here, and the result is always false.
     */
    override fun check(): Boolean {
        goBack()
        return false
    }
}
