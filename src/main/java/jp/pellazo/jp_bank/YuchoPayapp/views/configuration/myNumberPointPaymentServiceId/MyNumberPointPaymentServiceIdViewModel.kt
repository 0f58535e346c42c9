/*
 * Fetches a MyNumberUserIdModel from ApiService.getMyNumberUserId with the loading view shown, and
 * keeps it, or the error, for the screen to read once completion runs.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.configuration.myNumberPointPaymentServiceId

import androidx.lifecycle.ViewModel
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.myNumberPoint.MyNumberUserIdModel
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService

/**
 * マイナポイントの決済サービスIDの取得（GET users/self/mynumber_point/payment_user_id）
 *
 * After each load exactly one of [myNumberUserIdModel] and [error] is set. The request answers
 * every error to the caller (no dialogs), so the screen decides: a 405 client error means the
 * service ID is not issued yet.
 */
class MyNumberPointPaymentServiceIdViewModel : ViewModel() {

    /**
     * Holds the running requests so that onCleared can cancel them.
     */
    private val disposables = CompositeDisposable()

    /** 決済サービスIDとセキュリティコード */
    var myNumberUserIdModel: MyNumberUserIdModel? = null
        private set

    /** 最後の読み込みのエラー */
    var error: Throwable? = null
        private set

    fun loadMyNumberUserId(completion: () -> Unit) {
        // The earlier outcome is cleared first, so a failed reload shows no stale IDs.
        myNumberUserIdModel = null
        error = null
        ApiService.getMyNumberUserId()
            .singleWithLoadingView()
            .subscribe({
                // Only the response's data is kept.
                myNumberUserIdModel = it.data
                completion()
            }, {
                error = it
                completion()
            })
            .addTo(disposables)
    }

    /**
     * Clearing disposes any running request, so its handlers, and the caller's completion, never
     * run after the ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
