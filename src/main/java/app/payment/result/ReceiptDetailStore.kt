/*
 * Requests a receipt by id and keeps the outcome in two read-only properties that only
 * fetchReceiptDetail writes. completion runs on both success and failure, so the caller reads
 * receiptDetail and receiptError after it to tell which happened.
 */
package app.payment.result

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptDetailModel
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Fetches one receipt (GET receipts/{id}) for the payment result screens and keeps the latest
 * detail or error, for the caller to read once completion runs. Like BarcodeManager, both results
 * are cleared before each request, and an error that is not a BankPayErrorResponse is kept as
 * null, so a completion may see neither.
 */
class ReceiptDetailStore {
    private val disposables = CompositeDisposable()

    var receiptDetail: ReceiptDetailModel? = null
        private set

    var receiptError: BankPayErrorResponse? = null
        private set

    fun fetchReceiptDetail(receiptId: String, completion: () -> Unit) {
        // Clearing first means a completion never shows the detail or the error of an earlier
        // receipt.
        receiptDetail = null
        receiptError = null
        // Subscribed directly, without singleWithLoadingView, so no loading view is shown for this
        // request.
        ApiService.getReceiptDetail(receiptId)
            .subscribe({
                receiptDetail = it.data
                completion()
            }, { error ->
                receiptError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }
}
