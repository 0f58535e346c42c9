/*
 * Keeps the payment code screen's API results between calls. Each request method resets its own
 * fields and starts an ApiService Single. Through deliver, it then stores either the data or the
 * bank error and calls the caller's completion on the main thread, where the caller reads the
 * fields. The two bitmap methods are stateless ZXing helpers that render content as QR or CODE128
 * images.
 */
package app.zalvetra

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import app.util.singleWithLoadingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeRegisterModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemAnnounceModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UsePointsModel
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * 支払いコード表示画面（ZalveTraFragment）のAPI呼び出しと結果の保持。
 *
 * Same pattern as QrCodeManager: each request clears only its own result and error pair when it
 * starts, fills one of the two, and then calls completion on the main thread. An error that is not
 * a BankPayErrorResponse leaves both null. The instance is activity-scoped; clearResults drops the
 * results when the screen's view goes away.
 */
class HomeViewModel : ViewModel() {
    /**
     * Disposed in onCleared, so no completion runs after the ViewModel is gone.
     */
    private val disposables = CompositeDisposable()

    var pointBalanceResult: PointsBalanceModel? = null
        private set
    var pointBalanceError: BankPayErrorResponse? = null
        private set
    var usePointsResult: UsePointsModel? = null
        private set
    var usePointsError: BankPayErrorResponse? = null
        private set
    var qrCodeRegisterResult: QrCodeRegisterModel? = null
        private set
    var qrCodeRegisterError: BankPayErrorResponse? = null
        private set
    /** The first announcement in force, or null when there is none. */
    var systemAnnounce: SystemAnnounceModel? = null
        private set

    /**
     * completion runs on both paths and only after the result or error field has been written, so
     * the caller reads the outcome of this request.
     */
    private fun <T> Single<T>.deliver(onSuccess: (T) -> Unit, onError: (BankPayErrorResponse?) -> Unit, completion: () -> Unit) {
        observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
                completion()
            }, { error ->
                onError(error as? BankPayErrorResponse)
                completion()
            })
            .addTo(disposables)
    }

    // ポイント残高を取得する（GET users/self/points/balance）
    fun fetchPointBalance(completion: () -> Unit) {
        // Clearing before the call means a completion sees null in both fields when the error was
        // not a BankPayErrorResponse.
        pointBalanceResult = null
        pointBalanceError = null
        ApiService.getPointsBalance()
            .deliver({ pointBalanceResult = it.data }, { pointBalanceError = it }, completion)
    }

    // ポイント残高を取得する（ローディング表示あり。再読込ボタン用）
    fun fetchPointBalanceWithLoading(completion: () -> Unit) {
        pointBalanceResult = null
        pointBalanceError = null
        // The only difference from fetchPointBalance is singleWithLoadingView around the request.
        ApiService.getPointsBalance().singleWithLoadingView()
            .deliver({ pointBalanceResult = it.data }, { pointBalanceError = it }, completion)
    }

    // 支払いに使うポイント数を設定する（PUT users/self/use_points）
    fun usePoints(usePoints: Int, completion: () -> Unit) {
        usePointsResult = null
        usePointsError = null
        ApiService.requestUsePoints(usePoints).singleWithLoadingView()
            .deliver({ usePointsResult = it.data }, { usePointsError = it }, completion)
    }

    // 支払いコードを発行する（POST users/code/pay）。pinは不要な場合null
    fun registerQrCode(pin: String?, completion: () -> Unit) {
        qrCodeRegisterResult = null
        qrCodeRegisterError = null
        ApiService.sendQrCodeRegister(pin).singleWithLoadingView()
            .deliver({ qrCodeRegisterResult = it.data }, { qrCodeRegisterError = it }, completion)
    }

    // システムお知らせを取得する（GET system/announces）
    fun fetchSystemAnnounce(completion: () -> Unit) {
        systemAnnounce = null
        ApiService.getSystemAnnounce()
            .deliver({ systemAnnounce = it.data.firstOrNull() }, { }, completion)
    }

    /**
     * Running requests are not disposed here, so one still in flight can fill its fields again
     * after clearResults.
     */
    fun clearResults() {
        pointBalanceResult = null
        pointBalanceError = null
        usePointsResult = null
        usePointsError = null
        qrCodeRegisterResult = null
        qrCodeRegisterError = null
        systemAnnounce = null
    }

    /** QRコード画像（size x size ピクセル） */
    fun createQrCodeBitmap(content: String, size: Int): Bitmap {
        // MARGIN 0 removes the quiet zone ZXing adds around a QR code by default, and the UTF-8
        // hint lets non-ASCII content be encoded.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 0)
        // A WriterException from encode, for example for content too long for a QR code, reaches
        // the caller.
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        return BarcodeEncoder().createBitmap(matrix)
    }

    /** バーコード画像（CODE128、width x height ピクセル） */
    fun createBarcodeBitmap(content: String, width: Int, height: Int): Bitmap {
        // Without hints the default margin stays, and content that CODE128 cannot encode makes
        // encode throw.
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height)
        return BarcodeEncoder().createBitmap(matrix)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
