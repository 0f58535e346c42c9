/*
 * Gates an action on the bank link. startReauth asks the server through checkReauth and then
 * either runs the success chain at once or chains the reauth alert, CheckReauthBankUtil's page and
 * a second checkReauth. Two pieces of state are shared by every caller of this singleton:
 * lastStartedAt for the repeat-tap window and disposables for the check subscriptions. Results are
 * observed on the main thread, so the callbacks may touch views.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import android.os.SystemClock
import app.alert.ReauthAlertFragment
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * 銀行APIの再認証が必要かを確認し、必要なら再認証を促してから処理を続ける。
 *
 * GET users/self/bank_api/reauth answers reauth_required. When it is false the success callbacks
 * (presenter, didReauthSucceeded, onSuccess, in that order) run at once. When it is true the reauth
 * alert is shown: its OK button opens the re-authentication page (CheckReauthBankUtil) and, after
 * that page is closed, the state is checked again, giving the success callbacks or onFailure; its
 * close button gives onCancel. A failed check shows the server's message and gives onError.
 */
object BankReauthHelper {
    private val disposables = CompositeDisposable()
    // When the last call that passed a time window started
    private var lastStartedAt = 0L

    /** Runs action once the bank link is confirmed usable. */
    fun execute(action: () -> Unit) = startReauth(onSuccess = action)

    /**
     * @param time seconds during which a further call is ignored (0: never), so a repeated tap does
     * not start a second check
     * @param presenter shows the screen that needed the check
     * @param fetchCertificate true for the start-up check, which shows the full alert with its title
     */
    fun startReauth(
        time: Long = 0L,
        presenter: (() -> Unit)? = null,
        fetchCertificate: Boolean = false,
        didReauthSucceeded: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        // With time 2 the window is 2000 ms. A call at 10000 ms is taken and stamped; one at 11500
        // ms returns silently with no callback; one at 12000 ms is taken again. Only calls that
        // pass are stamped, and calls with time 0 neither check nor move the stamp.
        if (time > 0) {
            val now = SystemClock.elapsedRealtime()
            // lastStartedAt starts at 0, so the very first windowed call always passes.
            if (lastStartedAt > 0 && now - lastStartedAt < time * 1000) {
                return
            }
            lastStartedAt = now
        }

        // Built once so that the first check and the re-check after the page run the callbacks in
        // the same order.
        val succeeded = {
            presenter?.invoke()
            didReauthSucceeded?.invoke()
            onSuccess?.invoke()
        }
        checkReauth(onError) { required ->
            if (!required) {
                succeeded()
            } else {
                val alert = ReauthAlertFragment().withArgs(
                    ReauthAlertFragment.Args(
                        isShowRichDialog = fetchCertificate,
                        didComplete = {
                            CheckReauthBankUtil.openReAuthModal {
                                // 再認証後の状態を確認する
                                checkReauth(onError) { stillRequired ->
                                    if (stillRequired) onFailure?.invoke() else succeeded()
                                }
                            }
                        },
                        didClose = { onCancel?.invoke() }
                    )
                )
                rootContext.setContainerOnMe(alert)
            }
        }
    }

    private fun checkReauth(onError: ((Throwable) -> Unit)?, completion: (Boolean) -> Unit) {
        ApiService.checkReauth().singleWithLoadingView()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                completion(response.data.reauth_required)
            }, { error ->
                (error as? BankPayErrorResponse)?.error_detail_message?.let {
                    // Only a BankPayErrorResponse that carries a detail message shows an alert;
                    // any other failure is silent here. In both cases completion is not called, so
                    // neither the success callbacks nor onFailure run, only onError.
                    rootContext.showAlert(message = it)
                }
                onError?.invoke(error)
            })
            .addTo(disposables)
    }
}
