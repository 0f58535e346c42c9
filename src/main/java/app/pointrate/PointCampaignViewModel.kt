/*
 * Fetches the point campaign behind a loading view and hands its data to the caller's completion,
 * while an error with a detail message is shown in an alert instead. Each fetch's subscription is
 * kept in this ViewModel's disposables.
 */
package app.pointrate

import androidx.lifecycle.ViewModel
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointCampaignModel
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * ポイントキャンペーン情報を取得するViewModel
 */
class PointCampaignViewModel : ViewModel() {

    /**
     * Collects the subscription of every fetchPointCampaign call.
     */
    private var disposables = CompositeDisposable()

    /**
     * On error the completion is never invoked, so a caller waiting on it gets no callback.
     */
    fun fetchPointCampaign(completion: (PointCampaignModel) -> Unit) {
        // Each call starts its own request, so overlapping calls each run their own completion.
        ApiService.getPointCampaign().singleWithLoadingView()
            .subscribe({
                // Only the data part of the response is handed on; the completion never sees the wrapper.
                completion.invoke(it.data)
            }, { error ->
                // エラー詳細メッセージがあればアラートを表示する
                // Any other error type, or a BankPayErrorResponse without a detail message, shows nothing.
                (error as? BankPayErrorResponse)?.error_detail_message?.let {
                    rootContext.showAlert(message = it)
                }
            })
            .addTo(disposables)
    }
}
