/*
 * Binds a nullable list of shop notification settings to RecyclerView rows, each showing a shop
 * name and a switch. Toggling a switch sends the new state for that row's shop through a presenter
 * the adapter creates for itself; on success the DoneAction callback only logs a debug line. A
 * null list yields zero rows and binding does nothing. setShops only swaps the list reference and
 * calls no notify method.
 */
package app.pushsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.context.Logger;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.ShopNotificationSettingModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShopNotificationAdapter extends RecyclerView.Adapter<ShopPushSettingViewHolder> {

    // datasource
    @Nullable
    private List<ShopNotificationSettingModel> shops;

    /**
     * One presenter per adapter; every switch toggle in this list sends its request through it.
     */
    private final NotificationSettingPresenter presenter;

    public ShopNotificationAdapter(final @Nullable List<ShopNotificationSettingModel> shops) {
        super();

        this.shops = shops;
        this.presenter = new NotificationSettingPresenter();
    }

    @NonNull
    @Override
    public ShopPushSettingViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            int viewType
    ) {
        final ShopPushSettingViewHolder viewHolder;
        {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            final View inflate =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.pushinfo_setting_store_listview, parent, false);
            viewHolder = new ShopPushSettingViewHolder(inflate);
        }

        return viewHolder;
    }

    public void setShops(final @Nullable List<ShopNotificationSettingModel> shops) {
        this.shops = shops;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        if (shops == null) return 0;

        return shops.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull ShopPushSettingViewHolder holder, final int position) {
        // The local copy is what the switch listener captures, so a later setShops does not change
        // which list that listener reads.
        final List<ShopNotificationSettingModel> shops = this.shops;
        // todo 見直す
        if (shops == null) return;

        holder.getShopNameLabel().setText(
                shops.get(position).getShop_name()
        );
        final boolean isON = shops.get(position).getAccept_shop_notice();
        // The old listener must be cleared before setChecked, otherwise a recycled row's previous
        // listener would fire and send an update for the shop it was bound to earlier.
        holder.getShopSwitch().setOnCheckedChangeListener(null);
        holder.getShopSwitch().setChecked(isON);

        // The listener keeps the list and position from this bind; for example toggling the row at
        // position 2 off sends that shop's id with false.
        holder.getShopSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Adapts the completion into a Function0 that logs through the adapter and returns
            // Unit.INSTANCE.
            final class DoneAction implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    done();
                    return Unit.INSTANCE;
                }

                public final void done() {
                    onShopNotificationDone(ShopNotificationAdapter.this);
                }
            }
            presenter.updateShopNotificationSetting(
                    shops.get(position).getShop_id(),
                    isChecked,
                    new DoneAction());
        });
    }

    // 店舗notificationの更新 完了時
    private void logShopNotificationDone() {
        Logger.instance.debug("Done ShopNotification");
    }

    public final NotificationSettingPresenter getPresenter() { return presenter; }

    /**
     * Forwards to the adapter's private logging method; DoneAction reaches it through this static
     * call.
     */
    public static final void onShopNotificationDone(ShopNotificationAdapter shopNotificationAdapter) {
        shopNotificationAdapter.logShopNotificationDone();
    }
}
