/*
 * Displays the normal point return rate and a list of point campaigns fetched through a view
 * model. onViewCreated obtains the view model, logs a screen view and passes a
 * PointRateResponseHandler as the fetch callback. When the handler is invoked, it fills the rate
 * label and attaches a CampaignAdapter built from the response's campaign list. The adapter turns
 * each CampaignInfo into a row with name, rate, date period and monthly grant limit. check()
 * switches the root activity to the home screen's QR display and returns false.
 */
package app.pointrate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ConditionCheck
import app.base.Titled
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home.HomeFragment
import app.home2.HomeFragment as HomeFragment2
import app.pointrate.PointCampaignViewModel as PointRateViewModel
import app.util.DateFormatPattern
import app.util.reformatSimpleDateTime
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.CampaignInfo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointCampaignModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PointRateFragment : Fragment(), Titled, ConditionCheck {
    /**
     * Resolved once when the fragment instance is constructed, not each time its view is created.
     */
    override val title: String = getString2(R.string.msg1129)

    private lateinit var viewModel: PointRateViewModel

    /**
     * Callback handed to fetchPointCampaign; it keeps the inflated view and the fragment so it can
     * fill the screen when the response arrives. Each section is optional: a null rate or a null
     * campaign list leaves that part of the layout as it was inflated.
     */
    private class PointRateResponseHandler(
        private val view: View,
        private val fragment: PointRateFragment
    ) : (PointCampaignModel) -> Unit {
        override fun invoke(response: PointCampaignModel) {
            // 通常ポイント還元率の表示
            response.normal_point_return_rate?.let { rate ->

                view.findViewById<TextView>(R.id.normal_point_label).apply {
                    visibility = View.VISIBLE
                }

                // The rate is converted to Float and printed with two decimals in the default
                // locale, then msg010 is appended; for example a rate of 1.5 gives "1.50" followed
                // by that text.
                view.findViewById<TextView>(R.id.normal_point_percentage)?.let { textView ->
                    "%.2f".format(rate.toFloat())?.let { valueString ->
                        textView.text = valueString + getString2(R.string.msg010)
                    }
                }
            }
            view.findViewById<RecyclerView>(R.id.campaign_list)?.let { recyclerView ->
                // キャンペーンレートの作成
                response.campaign_info?.let { infoList ->
                    recyclerView.setHasFixedSize(true)
                    // A fresh layout manager and adapter are installed for each response, so a
                    // repeated fetch replaces the previous list rather than adding to it.
                    recyclerView.layoutManager = LinearLayoutManager(fragment.activity)

                    // setup with infoList
                    val adapter = CampaignAdapter(infoList)
                    recyclerView.adapter = adapter
                }
            }
        }

    }

    /**
     * Holds a fixed list supplied at construction; items exposes that list for counting and
     * binding.
     */
    class CampaignAdapter(private val list: List<CampaignInfo>) :
        RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder>() {
        class CampaignViewHolder(campaignRateItemView: View) :
            RecyclerView.ViewHolder(campaignRateItemView) {
            val titleView = itemView.findViewById<TextView>(R.id.point_campaign_name)
            val percentageView =
                itemView.findViewById<TextView>(R.id.point_campaign_percentage)
            val periodView = itemView.findViewById<TextView>(R.id.point_campaign_period)
            val limitView = itemView.findViewById<TextView>(R.id.point_addition_limit)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun onBindViewHolder(
            holder: CampaignViewHolder,
            position: Int
        ) {
            val campaign = items[position]
            holder.titleView.text = campaign.campaign_name
            // Two decimals plus a percent sign, so a rate of 2.5 is shown as "2.50%".
            holder.percentageView.text =
                "%.2f".format(campaign.campaign_point_return_rate) + "%"
            // Both dates are reformatted with the yearMonthDay pattern and inserted into msg1137
            // as start and end.
            holder.periodView.text = getFormattedString(
                R.string.msg1137,
                campaign.start_date.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern),
                campaign.end_date.reformatSimpleDateTime(DateFormatPattern.yearMonthDay.pattern),
            )
            // The limit is grouped by thousands (10000 becomes "10,000" in an English locale),
            // placed into msg1109, and that result is placed into msg1138.
            holder.limitView.text = getFormattedString(
                R.string.msg1138,
                getFormattedString(R.string.msg1109, "%,d".format(campaign.monthly_limit_grant_point))
            )
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CampaignViewHolder {
            // attachToRoot is false because RecyclerView adds the row view to the list itself.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.point_rate_cell, parent, false)
            return CampaignViewHolder(view)
        }

        val items: List<CampaignInfo>
            get() = list
    }

    /**
     * Replaces the root container with the home screen opened at its QR display, sliding in from
     * the left, and returns false in every case.
     */
    override fun check(): Boolean {
        // ホーム画面のQR表示画面へ遷移する
        getRootActivity().setRootContainer(HomeFragment2().withArgument(
            HomeFragment2.Argument(
                screenIndex = HomeFragment.ScreenIndex.qrShow
            )
        ), R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.point_rate_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance is reused for as long as the
        // fragment lives, including across recreation of its view.
        viewModel = ViewModelProvider(this).get(PointRateViewModel::class.java)

        AnalyticsTracker.logScreenView(PageName.pointReturnRate.rawValue)
        // 画面データの取得
        viewModel.fetchPointCampaign(PointRateResponseHandler(view, this))
    }
}
