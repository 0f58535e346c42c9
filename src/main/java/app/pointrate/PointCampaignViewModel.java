/*
 * Fetches point campaign data from ApiService while a loading view is shown. On success it passes
 * the response's data to the caller's completion callback. On a BankPayErrorResponse that carries
 * a detail message, it shows that message in an alert on the root activity instead.
 */
package app.pointrate;

import androidx.lifecycle.t;

import e.a.q.b_2;
import e.a.q.c_2;

import app.context.RootContextKt;
import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointCampaignModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointCampaignResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;

import kotlin.g0.c.l;
import kotlin.z;

/**
 * ポイントキャンペーン情報を取得するViewModel
 */
public final class PointCampaignViewModel extends t {

    private b_2 disposables = new b_2();

    /**
     * Unwraps the response and invokes completion with its data, possibly null, on the success
     * path only.
     */
    private static final void deliverData(l completion, PointCampaignResponse it) {
        completion.invoke(it.getData());
    }

    // エラー詳細メッセージがあればアラートを表示する
    private static final void showError(Throwable error) {
        BankPayErrorResponse bankPayErrorResponse;
        if (error instanceof BankPayErrorResponse) {
            bankPayErrorResponse = (BankPayErrorResponse) error;
        } else {
            bankPayErrorResponse = null;
        }
        // Errors of any other type, or without a detail message, show nothing; completion is not
        // called for them either.
        if (bankPayErrorResponse != null) {
            String errorMessage = bankPayErrorResponse.getError_detail_message();
            if (errorMessage != null) {
                RootActivityKt.showAlert(RootContextKt.getRootActivity(), null, errorMessage, false, null, null, null, 61, null);
            }
        }
    }

    public final void fetchPointCampaign(l<? super PointCampaignModel, z> completion) {
        // Success goes to deliverData and failure to showError, so completion never runs when the
        // request fails.
        c_2 disposable = LoadingViewKt.singleWithLoadingView(ApiService.instance.self().getPointCampaign(), false, 1, null)
                .q(it -> deliverData(completion, it),
                        error -> showError(error));
        e.a.y.a.a(disposable, disposables);
    }
}
