/*
 * Sends the PIN change through updateSecurityPin behind the loading view. On success it logs a
 * debug line and runs the optional completion. On a server error it shows the response's detail
 * message in an alert over rootContext. Each subscription is kept in disposables.
 */
package app.changepin

import app.context.Logger
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Changes the PIN only and holds no validation streams, so nothing here checks newPin before it is
 * sent.
 */
class SecurityUpdater {
    private val disposables = CompositeDisposable()

    fun updateSecurity(currentPin: String, newPin: String, completion: (() -> Unit)?) {
        // newPin fills the second argument and the third is left empty, the reverse of
        // PasswordUpdater's call.
        ApiService.updateSecurityPin(currentPin, newPin, "")
            .singleWithLoadingView()
            .subscribe({
                           Logger.instance.debug("UpdateSecurity Done")
                           // A null completion is allowed, and the success is still logged.
                           completion?.invoke()
                       }, { error ->
                           // Only a BankPayErrorResponse shows an alert, and completion runs only
                           // on success.
                           (error as? BankPayErrorResponse)?.apply {
                               // The alert text is the server's error_detail_message exactly as
                               // received.
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            .addTo(disposables)
    }
}
