/*
 * Sends a scanned QR code to ApiService.getMadotabUserQrRead and keeps the answer in
 * qrReadResponse or the failure in errorResponse, then calls completion, after which the screen
 * reads those fields. The subscription stays in disposables until the view model is cleared.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import androidx.lifecycle.ViewModel
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserQrReadResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

class MadotabQrReadViewModel : ViewModel() {
    var errorResponse: BankPayErrorResponse? = null
    private val disposables = CompositeDisposable()
    var qrReadResponse: MadotabUserQrReadResponse? = null

    fun readQrCode(qrCode: String, completion: () -> Unit) {
        // Both fields are cleared first so that a value from an earlier read is not taken for this
        // one's.
        qrReadResponse = null
        errorResponse = null
        ApiService.getMadotabUserQrRead(qrCode).singleWithLoadingView()
            .subscribe({
                           qrReadResponse = it
                           completion()
                       }, { error ->
                           errorResponse = error as? BankPayErrorResponse
                           completion()
                       })
            .addTo(disposables)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
