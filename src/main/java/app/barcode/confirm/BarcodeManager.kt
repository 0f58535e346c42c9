/*
 * Runs three ApiService requests (barcode payment, barcode registration and points balance) and
 * stores each one's outcome in its own model and error pair. Each call clears its pair,
 * subscribes, writes the response data or the error, and then runs the caller's completion, so the
 * caller reads the pair from inside completion. The register pair is private and read through its
 * two getters, while the pay and points pairs are public vars. Payment and registration show the
 * loading view while they run.
 */
package app.barcode.confirm

import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodePayModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceModel
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Runs the barcode pay, barcode register and points balance requests and keeps the latest model or
 * error of each, for the caller to read once that request's completion runs. Each subscription is
 * added to disposables.
 */
class BarcodeManager {
    private val disposables = CompositeDisposable()
    /**
     * Pay results: after payBarcode's completion, a non-null barcodePayModel means the request
     * succeeded with data. A null pair can mean an empty success or a failure of another type.
     */
    var barcodePayError: BankPayErrorResponse? = null
    var barcodePayModel: BarcodePayModel? = null
    private var barcodeRegisterError: BankPayErrorResponse? = null
    private var barcodeRegisterModel: BarcodeRegisterModel? = null
    /**
     * Points balance results, cleared and refilled by each fetchPointsBalance. Read them in its
     * completion, because they are null while the request is in flight.
     */
    var pointsBalanceError: BankPayErrorResponse? = null
    var pointsBalanceModel: PointsBalanceModel? = null

    fun fetchPointsBalance(completion: () -> Unit) {
        // Both results are cleared before the request starts, so when completion runs the getters
        // reflect only this call. A second call before the first finishes clears the same fields,
        // and whichever response arrives last wins.
        this.pointsBalanceModel = null
        this.pointsBalanceError = null
        // Unlike the other two calls, this request is not wrapped in singleWithLoadingView, so
        // nothing covers the screen while it runs.
        ApiService.getPointsBalance()
            .subscribe({
                // Data is stored even when null and completion still runs, so a success can leave both
                // pointsBalanceModel and pointsBalanceError null.
                pointsBalanceModel = it.data
                completion.invoke()
            }, { error ->
                // Errors that are not a BankPayErrorResponse are stored as null, so after such a failure
                // both model and error are null and callers must handle that case.
                pointsBalanceError = error as? BankPayErrorResponse
                completion.invoke()
            })
            .addTo(disposables)
    }

    /**
     * barcode and pin are passed on as given. usePoint is also forwarded unchanged.
     */
    fun payBarcode(barcode: String, pin: String, usePoint: String?, completion: () -> Unit) {
        // Only the pay pair is reset, so results of register and points balance stay from their
        // last run.
        this.barcodePayModel = null
        this.barcodePayError = null
        // request runs behind the loading view
        ApiService.payBarcode(barcode, pin, usePoint).singleWithLoadingView()
            .subscribe({
                // completion runs whether or not the response carries data
                // With null data neither model nor error is set, so both are null when completion
                // runs.
                barcodePayModel = it.data
                completion()
            }, { error ->
                // A failure of any other type leaves barcodePayError null, the same as when nothing went
                // wrong.
                barcodePayError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    /**
     * Only the barcode is forwarded; registration sends no PIN.
     */
    fun registerBarcode(barcode: String, completion: () -> Unit) {
        // Clearing first means a stale model from an earlier registration is never mistaken for
        // this one's result.
        this.barcodeRegisterModel = null
        this.barcodeRegisterError = null
        // request runs behind the loading view
        ApiService.registerBarcode(barcode).singleWithLoadingView()
            .subscribe({
                // completion only runs when the response carries data
                // Same rule as for payment: null data leaves both register fields null and completion
                // uncalled.
                it.data?.let {
                    barcodeRegisterModel = it
                    completion()
                }
            }, { error ->
                // Any other throwable type is stored as null here too.
                barcodeRegisterError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    /**
     * The register pair is private, so these getters are its only readers. Both return null before
     * the first registerBarcode call and while one is running.
     */
    fun getBarcodeRegisterError(): BankPayErrorResponse? = barcodeRegisterError

    fun getBarcodeRegisterModel(): BarcodeRegisterModel? = barcodeRegisterModel
}
