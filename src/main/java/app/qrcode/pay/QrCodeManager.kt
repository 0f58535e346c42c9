/*
 * Keeps the outcome of each QR code payment request in public model and error properties that the
 * caller reads after completion runs. The points balance request runs without a loading view,
 * while the other four run behind one; the pay request also moves its result onto the Android main
 * thread before that wrapper. The pairs are independent, so a caller must read the pair of the
 * request it just made, because the others may hold older results.
 */
package app.qrcode.pay

import app.util.singleWithLoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeDetailModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayPutModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayTranModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceModel
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Runs the QR code detail, pay, pay-tran, pay-put and points balance requests. Each request owns
 * one model and error pair, resets only that pair when it starts, and fills one of the two before
 * calling completion. Each subscription is added to disposables.
 */
class QrCodeManager {
    /**
     * Every request's subscription is added here, so disposing this one container ends all of this
     * manager's pending requests.
     */
    private val disposables = CompositeDisposable()
    /**
     * Written only by fetchPointsBalance, together with pointsBalanceModel, so at most one of the
     * two is non-null once its completion has run.
     */
    var pointsBalanceError: BankPayErrorResponse? = null
    var pointsBalanceModel: PointsBalanceModel? = null
    /**
     * The detail pair is written only by fetchQrCodeDetail; the pay, pay-tran and put requests
     * leave it as it was.
     */
    var qrCodeDetailError: BankPayErrorResponse? = null
    var qrCodeDetailModel: QrCodeDetailModel? = null
    /**
     * Pairs with qrCodePayModel below; both are written only by payQrCode.
     */
    var qrCodePayError: BankPayErrorResponse? = null
    /**
     * Despite its place among the pay fields, this belongs to putQrCode, together with
     * qrCodePayPutError.
     */
    var qrCodePayPutModel: QrCodePayPutModel? = null
    var qrCodePayPutError: BankPayErrorResponse? = null
    var qrCodePayModel: QrCodePayModel? = null
    /**
     * The pay-tran pair is written only by payQrCodeTran.
     */
    var qrCodePayTranError: BankPayErrorResponse? = null
    var qrCodePayTranModel: QrCodePayTranModel? = null

    fun fetchPointsBalance(completion: () -> Unit) {
        // Clearing before the request means the getters never show a balance from an earlier call
        // once completion has run.
        pointsBalanceModel = null
        pointsBalanceError = null
        // Subscribed without singleWithLoadingView, unlike the other four requests.
        ApiService.getPointsBalance()
            .subscribe({
                // Data is stored even when null and completion still runs, so success can leave both model
                // and error null.
                pointsBalanceModel = it.data
                completion.invoke()
            }, { error ->
                // Only BankPayErrorResponse is kept. Any other throwable leaves the error null, so a
                // failed call can look like an empty success.
                pointsBalanceError = error as? BankPayErrorResponse
                completion.invoke()
            })
            .addTo(disposables)
    }

    /**
     * qrCode is passed to getQrCodeDetail as given, with no emptiness check here.
     */
    fun fetchQrCodeDetail(qrCode: String, completion: () -> Unit) {
        // A new detail lookup drops the previous detail, so read the model only after this call's
        // completion.
        qrCodeDetailModel = null
        qrCodeDetailError = null
        // request runs behind the loading view
        ApiService.getQrCodeDetail(qrCode).singleWithLoadingView()
            .subscribe({
                // As with the points balance, a null body still counts as done: completion runs with
                // qrCodeDetailModel null.
                qrCodeDetailModel = it.data
                completion()
            }, { error ->
                // Errors of other types become null, so check the model too before treating a call as
                // successful.
                qrCodeDetailError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    /**
     * pin, qty and usePoint are forwarded unchanged to ApiService.sendQrCodePay.
     */
    fun payQrCode(qrTranCode: String, pin: String?, qty: String?, usePoint: String?, completion: () -> Unit) {
        // Only the pay pair is reset. Detail, pay-tran and put results stay from their last run.
        qrCodePayModel = null
        // Clearing the error as well means a completion after success never shows the error of an
        // earlier payment.
        qrCodePayError = null
        // request runs behind the loading view
        ApiService.sendQrCodePay(qrTranCode, pin, qty, usePoint).observeOn(AndroidSchedulers.mainThread()).singleWithLoadingView()
            .subscribe({
                // completion runs whether or not the response carries data
                // Null data leaves qrCodePayModel null, but completion still runs.
                qrCodePayModel = it.data
                completion()
            }, { error ->
                // Any other throwable type leaves qrCodePayError null.
                qrCodePayError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    /**
     * The pay-tran request takes a quantity but no pin, unlike payQrCode and putQrCode.
     */
    fun payQrCodeTran(qrTranCode: String, qty: String?, completion: () -> Unit) {
        // Reset first so a model left by an earlier pay-tran is not read as this call's result.
        qrCodePayTranModel = null
        qrCodePayTranError = null
        // request runs behind the loading view
        ApiService.sendQrCodePayTran(qrTranCode, qty).singleWithLoadingView()
            .subscribe({
                // Same rule as payment: without data the model stays null and completion still runs.
                qrCodePayTranModel = it.data
                completion()
            }, { error ->
                // Any other throwable type leaves qrCodePayTranError null.
                qrCodePayTranError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }

    /**
     * rawAmount is forwarded unchanged, with no range check here, so zero or negative amounts
     * reach the request as they are.
     */
    fun putQrCode(qrTranCode: String, rawAmount: Int, pin: String?, completion: () -> Unit) {
        // Concurrent put calls share this pair; whichever response arrives last decides what the
        // getters return.
        qrCodePayPutModel = null
        qrCodePayPutError = null
        // request runs behind the loading view
        ApiService.putQrCodePay(qrTranCode, rawAmount, pin).singleWithLoadingView()
            .subscribe({
                // As with pay and pay-tran, put runs completion even when the data is null.
                qrCodePayPutModel = it.data
                completion()
            }, { error ->
                // Any other throwable type leaves qrCodePayPutError null.
                qrCodePayPutError = error as? BankPayErrorResponse
                completion()
            })
            .addTo(disposables)
    }
}
