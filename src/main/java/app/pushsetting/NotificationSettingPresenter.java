package app.pushsetting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e.a.q.b_2;
import e.a.q.c_2;

import app.context.Logger;
import app.context.RootContextKt;
import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.NotificationSettingResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayManager;

import kotlin.g0.c.a;
import kotlin.g0.c.l;
import kotlin.z;

/**
 * Each method sends one notification-setting request. On success it calls the optional completion,
 * and on failure it may show an alert.
 */
public final class NotificationSettingPresenter {

    private final b_2 disposables;

    public NotificationSettingPresenter() {
        disposables = new b_2();
    }
    // お知らせを取得
    public void fetchNotificationSetting(final @Nullable l<? super NotificationSettingResponse, z> completion) {
        // The fetch request is wrapped with the loading view, while the global update below is
        // not.
        final c_2 dispose = LoadingViewKt.withLoadingView$default(
                        BankPayManager.Companion.getShared().getNotificationSetting(), false, 1, null)
                .q(response -> {
                    Logger.instance.debug("GetNotificationSetting Done");
                    // The completion may be null, in which case a successful response is only
                    // logged.
                    if (completion == null) return;
                    completion.invoke(response);
                }, error -> {
                    // Only BankPayErrorResponse errors raise an alert with the detail message. Any
                    // other error is dropped without an alert, and the completion is never called
                    // on failure.
                    if (error instanceof BankPayErrorResponse) {
                        BankPayErrorResponse err = (BankPayErrorResponse) error;
                        RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null,
                                err.getError_detail_message(), false, null, null, null, 61, null);
                    }
                });

        e.a.y.a.a(dispose, disposables);
    }

    // グローバルお知らせの更新
    public void updateNotificationSetting(final boolean acceptNotice, final @Nullable a<z> completion) {
        // No loading view is shown for this request, unlike the fetch and the per-shop update.
        final c_2 dispose = BankPayManager.Companion.getShared().updateNotificationSetting(acceptNotice)
                .q(response -> {
                    Logger.instance.debug("UpdateNotificationSetting Done");
                    if (completion == null) return;
                    completion.invoke();
                }, error -> {
                    if (error instanceof BankPayErrorResponse) {
                        BankPayErrorResponse err = (BankPayErrorResponse) error;
                        RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null,
                                err.getError_detail_message(), false, null, null, null, 61, null);
                    }
                });

        e.a.y.a.a(dispose, disposables);
    }

    // 店舗ごとのをお知らせの更新
    public void updateShopNotificationSetting(final @NonNull String shopId, final boolean acceptNotice, final @Nullable a<z> completion) {
        final c_2 dispose = LoadingViewKt.withLoadingView$default(
                        BankPayManager.Companion.getShared().updateStoreNotificationSetting(shopId, acceptNotice), false, 1, null)
                .q(response -> {
                    Logger.instance.debug("UpdateShopNotificationSetting Done");
                    if (completion == null) return;
                    completion.invoke();
                }, error -> {
                    if (error instanceof BankPayErrorResponse) {
                        BankPayErrorResponse err = (BankPayErrorResponse) error;
                        RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null,
                                err.getError_detail_message(), false, null, null, null, 61, null);
                    }
                });

        e.a.y.a.a(dispose, disposables);
    }

}
