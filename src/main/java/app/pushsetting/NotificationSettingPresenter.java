/*
 * Sends notification-setting requests through ApiService and routes each outcome either to an
 * optional caller callback or to an alert. Each of the three methods subscribes to its request,
 * logs a debug line on success, invokes the completion if one was given, and on a
 * BankPayErrorResponse shows that error's detail message in an alert with the localized msg002
 * string. Fetching and the per-shop update wrap their request in singleWithLoadingView, while the
 * global update does not. Every subscription is added to one CompositeDisposable owned by the
 * instance.
 */
package app.pushsetting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.context.Logger;
import app.context.RootContextKt;
import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.NotificationSettingResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NotificationSettingPresenter {

    /**
     * Holds each subscription started by the three request methods of this instance.
     */
    private final CompositeDisposable disposables;

    public NotificationSettingPresenter() {
        disposables = new CompositeDisposable();
    }
    // お知らせを取得
    public void fetchNotificationSetting(final @Nullable Function1<? super NotificationSettingResponse, Unit> completion) {
        // The fetch request goes through singleWithLoadingView with true as its second argument
        // before the success and error handlers are attached.
        final Disposable dispose = LoadingViewKt.singleWithLoadingView(
                        ApiService.INSTANCE.getNotificationSetting(), true)
                .subscribe(response -> {
                    Logger.instance.debug("GetNotificationSetting Done");
                    // A null completion is allowed; the response is then only logged and goes
                    // nowhere else.
                    if (completion == null) return;
                    completion.invoke(response);
                }, error -> {
                    // Only BankPayErrorResponse errors reach the user, as an alert carrying the
                    // error's detail message; any other error type falls through this handler with
                    // no effect.
                    if (error instanceof BankPayErrorResponse) {
                        BankPayErrorResponse err = (BankPayErrorResponse) error;
                        RootActivityKt.showAlert(RootContextKt.getRootContext(), null,
                                err.getError_detail_message(), false, RootContextKt.localizable(R.string.msg002), null, null);
                    }
                });

        // Adding to the composite lets this subscription be disposed together with every other one
        // this presenter started.
        disposables.add(dispose);
    }

    // グローバルお知らせの更新
    public void updateNotificationSetting(final boolean acceptNotice, final @Nullable Function0<Unit> completion) {
        // Unlike the other two methods, this request is subscribed directly, without
        // singleWithLoadingView.
        final Disposable dispose = ApiService.INSTANCE.updateNotificationSetting(acceptNotice)
                .subscribe(response -> {
                    Logger.instance.debug("UpdateNotificationSetting Done");
                    if (completion == null) return;
                    // The response itself is not passed on; the callback only signals that the
                    // update finished.
                    completion.invoke();
                }, error -> {
                    if (error instanceof BankPayErrorResponse) {
                        BankPayErrorResponse err = (BankPayErrorResponse) error;
                        RootActivityKt.showAlert(RootContextKt.getRootContext(), null,
                                err.getError_detail_message(), false, RootContextKt.localizable(R.string.msg002), null, null);
                    }
                });

        disposables.add(dispose);
    }

    // 店舗ごとのをお知らせの更新
    public void updateShopNotificationSetting(final @NonNull String shopId, final boolean acceptNotice, final @Nullable Function0<Unit> completion) {
        // Same flow as the global update, but scoped to one shop id and wrapped in
        // singleWithLoadingView like the fetch.
        final Disposable dispose = LoadingViewKt.singleWithLoadingView(
                        ApiService.INSTANCE.updateStoreNotificationSetting(shopId, acceptNotice), true)
                .subscribe(response -> {
                    Logger.instance.debug("UpdateShopNotificationSetting Done");
                    if (completion == null) return;
                    completion.invoke();
                }, error -> {
                    if (error instanceof BankPayErrorResponse) {
                        BankPayErrorResponse err = (BankPayErrorResponse) error;
                        RootActivityKt.showAlert(RootContextKt.getRootContext(), null,
                                err.getError_detail_message(), false, RootContextKt.localizable(R.string.msg002), null, null);
                    }
                });

        disposables.add(dispose);
    }

}
