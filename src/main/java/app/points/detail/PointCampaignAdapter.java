/*
 * Binds GrantPointDetail entries to point_campaign_cell rows, with each holder caching the name,
 * point and expiry TextViews. onBindViewHolder puts the campaign name into format msg1148 and the
 * comma-grouped point amount into format msg1109. It writes the expiry date, reformatted to the
 * yearMonthDay pattern, after the msg201 label, or clears that view when there is no date. The
 * list is kept by reference and counted again on each call.
 */
package app.points.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.context.RootContextKt;
import app.util.DateFormatPattern;
import app.util.StringUtilsKt;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.GrantPointDetail;

/**
 * ポイント付与内容表示用のRecyclerViewのアダプタークラス
 */
public final class PointCampaignAdapter extends RecyclerView.Adapter<PointCampaignAdapter.PointCampaignViewHolder> {

    private List<GrantPointDetail> campaigns;

    public PointCampaignAdapter(List<GrantPointDetail> list) {
        super();
        campaigns = list;
    }

    /**
     * Each view is looked up once per cell; a view is null if the layout lacks its id, so binding
     * checks each one before writing to it.
     */
    public static final class PointCampaignViewHolder extends RecyclerView.ViewHolder {
        private final TextView campaignNameView;
        private final TextView campaignPointView;
        private final TextView expiredDateView;

        public PointCampaignViewHolder(View campaignItemView) {
            super(campaignItemView);
            campaignNameView = campaignItemView.findViewById(R.id.campaign_name);
            campaignPointView = campaignItemView.findViewById(R.id.campaign_point);
            expiredDateView = campaignItemView.findViewById(R.id.expired_date);
        }

        public TextView getCampaignName() {
            return campaignNameView;
        }

        public TextView getCampaignPoint() {
            return campaignPointView;
        }

        public TextView getExpiredDate() {
            return expiredDateView;
        }

    }

    @Override
    public PointCampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // inflate a CellLayout
        View cellView = inflater.inflate(R.layout.point_campaign_cell, parent, false);

        // initialize viewHolder
        return new PointCampaignViewHolder(cellView);
    }


    @Override
    public void onBindViewHolder(PointCampaignViewHolder holder, int position) {

        // キャンペーン名
        TextView campaignNameView = holder.getCampaignName();
        if (campaignNameView != null) {
            // The raw campaign name is passed as the argument to format string msg1148.
            campaignNameView.setText(RootContextKt.toFormattedString(R.string.msg1148, getCampaigns().get(position).getCampaign_name()));
        }
        // 付与ポイント
        TextView campaignPointView = holder.getCampaignPoint();
        if (campaignPointView != null) {
            // ポイントをカンマ区切りにする
            String pointString = String.format("%,d", getCampaigns().get(position).getPoint_amount());
            campaignPointView.setText(RootContextKt.toFormattedString(R.string.msg1109, pointString));
        }
        // 有効期限
        String expirationDate = getCampaigns().get(position).getExpiration_date();
        // When the response has no expiry date, the expiry view is cleared.
        if (expirationDate != null) {
            TextView expiredDateView = holder.getExpiredDate();
            if (expiredDateView != null) {
                // The stored date string is reformatted to the yearMonthDay pattern, then shown
                // after the msg201 label and a full-width colon.
                String dateString = StringUtilsKt.reformatSimpleDateTime((expirationDate), DateFormatPattern.yearMonthDay.getPattern());
                expiredDateView.setText(RootContextKt.localizable(R.string.msg201) + "：" + dateString);
            }
        } else if (holder.getExpiredDate() != null) {
            // Clearing matters because holders are recycled: without it, a row could keep the date
            // bound for an earlier campaign.
            holder.getExpiredDate().setText("");
        }
    }

    @Override
    public int getItemCount() {
        return getCampaigns().size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0 rather than an id tied to its item.
        return 0;
    }

    public final List<GrantPointDetail> getCampaigns() {
        return campaigns;
    }
}
