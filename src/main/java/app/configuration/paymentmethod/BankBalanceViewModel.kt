/*
 * Both calls run behind the loading view and write the same errorResponse field, so that field
 * describes whichever call finished last. The screen should read it inside that call's own
 * completion. A failed load also drops any earlier response, so an old balance is not shown after
 * an error.
 */
package app.configuration.paymentmethod

import androidx.lifecycle.ViewModel
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.BankBalanceResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Reads the account state behind the payment method screen (users/self/account/precedence) and
 * sends the automatic overdraft setting. Each call keeps its outcome in the fields below and then
 * runs completion, on success and on failure alike; the screen reads the fields.
 */
class BankBalanceViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /** The last loaded response, null until a load succeeds. */
    var bankBalanceResponse: BankBalanceResponse? = null
    /** The error of the last call when it was a BankPayErrorResponse, else null. */
    var errorResponse: BankPayErrorResponse? = null
    /**
     * False until an update succeeds. Each update overwrites it, and loads leave it unchanged.
     */
    var isOverDraftUpdateSuccessful = false

    fun loadBankBalance(completion: () -> Unit) {
        ApiService.getBankBalance()
            .singleWithLoadingView()
            .subscribe({
                bankBalanceResponse = it
                // A successful load also clears an error left by an earlier load or update.
                errorResponse = null
                completion()
            }, { error ->
                bankBalanceResponse = null
                errorResponse = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    /**
     * Turning the overdraft on sends the PIN the user entered; turning it off sends none.
     */
    fun updateOverDraftSetting(rawPinForEncryption: String?, onSplit: Boolean, completion: () -> Unit) {
        ApiService.updateOverDraftSetting(rawPinForEncryption, onSplit)
            .singleWithLoadingView()
            .subscribe({
                isOverDraftUpdateSuccessful = true
                errorResponse = null
                completion()
            }, { error ->
                isOverDraftUpdateSuccessful = false
                errorResponse = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing pending requests here stops their completions from reaching a screen that is
        // gone.
        disposables.clear()
    }
}
