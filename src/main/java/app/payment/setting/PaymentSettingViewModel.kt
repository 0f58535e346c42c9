/*
 * Loads the user's precedence bank account behind a loading view and copies its branch code and
 * account number into read-only properties for the fragment to show. Both values are null until
 * the first successful load, and each later success overwrites them.
 */
package app.payment.setting

import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Holds the payment account (GET users/self/direct_banks/precedence) that PaymentSettingFragment
 * shows: its branch code and account number.
 */
class PaymentSettingViewModel {
    private val disposables = CompositeDisposable()

    var branchCode: String? = null
        private set

    var paymentAccountNumber: String? = null
        private set

    /**
     * completion runs only after a successful response has been stored. A failure with a detail
     * message shows it in an alert; the values then stay as they were.
     */
    fun loadPaymentSetting(completion: () -> Unit) {
        ApiService.getPrecedence()
            .singleWithLoadingView()
            .subscribe({
                // Both fields are written before completion runs, so the callback always reads
                // them as a pair from one response.
                branchCode = it.data.branch_code
                paymentAccountNumber = it.data.bank_account_number
                completion()
            }, { error ->
                (error as? BankPayErrorResponse)?.error_detail_message?.let {
                    // A BankPayErrorResponse with no detail message, or any other error, shows
                    // nothing and skips completion.
                    rootContext.showAlert(message = it)
                }
            })
            .addTo(disposables)
    }
}
