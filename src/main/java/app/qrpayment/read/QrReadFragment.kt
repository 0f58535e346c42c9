/*
 * Runs the camera scanner screen for payments: it decodes QR and CODE_128 codes, passes each
 * through bank re-authentication, and then opens the matching confirmation screen. onResume checks
 * camera permission. On grant, resetScanner shows the camera overlay and registers a continuous
 * decode callback; on the rationale result, a settings prompt is shown instead. A QR code is acted
 * on after one read, whereas a CODE_128 value must be read identically three times, at least 500
 * ms apart, before processBarcode registers it through BarcodeManager. The failure, cancel and
 * error paths shown end in resetScanner, which clears the read history and re-arms decoding.
 */
package app.qrpayment.read

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.barcode.confirm.BarcodeManager
import app.barcode.confirm.QrPaymentConfirmFragment as BarcodeConfirmFragment
import app.qrcode.pay.QrPaymentConfirmFragment
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert as showMessageDialog
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankReauthHelper
import jp.pellazo.jp_bank.YuchoPayapp.utils.PermissionChecker
import jp.pellazo.jp_bank.YuchoPayapp.utils.DalsaLioProfiler

class QrReadFragment : Fragment() {

    /**
     * Set for the duration of one barcodeResult call, so a callback arriving while the body runs
     * is dropped; it is cleared at the end of that same call, before any re-authentication started
     * inside it finishes.
     */
    private var isProcessing = false

    private val presenter = BarcodeManager()
    /**
     * Consecutive accepted reads of the same CODE_128 value; a different value restarts it, and
     * reaching maxScanCount starts payment.
     */
    private var scannedBarcodes: ArrayList<BarcodeData> = ArrayList()
    private val maxScanCount = 3
    /**
     * Compared against the difference of two millisecond timestamps, so reads closer than 500 ms
     * to the previous accepted read are ignored rather than counted.
     */
    private val minScanIntervalMs = 500.0

    /**
     * readtime is stamped when the callback receives the result, not when the frame was captured.
     */
    data class BarcodeData(val readtime: Date, val barcode: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qrpayment_read_fragment, container, false)
    }

    private fun requestCameraPermission() {
        PermissionChecker.checkPermission(rootActivity, Manifest.permission.CAMERA, object : PermissionChecker.PermissionListener {
            // Shows the scanning overlay, then resetScanner re-registers the decoder; resetScanner
            // repeats the same visibility changes itself.
            override fun onGranted(){
                rootActivity.findViewById<ConstraintLayout>(R.id.constraintLayoutMissingAll)?.visibility = View.GONE
                rootActivity.findViewById<TextView>(R.id.textViewCameraMessage)?.visibility = View.VISIBLE
                rootActivity.findViewById<GlideImageView>(R.id.imageViewCombinedShape)?.visibility = View.VISIBLE
                rootActivity.findViewById<View>(R.id.combined_shape_left)?.visibility = View.VISIBLE
                rootActivity.findViewById<View>(R.id.combined_shape_right)?.visibility = View.VISIBLE
                resetScanner()
                DalsaLioProfiler.init2()
            }
            override fun onShowRationale() {
                // Swaps to the missing-permission layout, whose textViewMissing3 link opens this
                // app's system settings page.
                rootActivity.findViewById<ConstraintLayout>(R.id.constraintLayoutMissingAll)?.visibility = View.VISIBLE
                rootActivity.findViewById<TextView>(R.id.textViewCameraMessage)?.visibility = View.GONE
                rootActivity.findViewById<GlideImageView>(R.id.imageViewCombinedShape)?.visibility = View.GONE
                rootActivity.findViewById<View>(R.id.combined_shape_left)?.visibility = View.GONE
                rootActivity.findViewById<View>(R.id.combined_shape_right)?.visibility = View.GONE
                val textViewMissing3 = rootActivity.findViewById<TextView>(R.id.textViewMissing3)
                textViewMissing3?.setOnClickListener { view ->
                    textViewMissing3.isEnabled = false
                    Handler().postDelayed({
                        textViewMissing3.isEnabled = true
                    }, 500)

                    val intent = Intent()
                    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", rootActivity.packageName, null)
                    rootActivity.startActivity(intent)
                }
            }
            override fun onPermanentlyDenied() {
                // Requests camera together with both location permissions, using the activity's
                // request code.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    rootActivity.permissionRequestCodeValue
                )
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.qrPaymentRead.rawValue)
    }

    /**
     * Becoming visible resumes the camera and discards earlier reads, so a stale sequence is not
     * continued; hiding pauses it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            view?.findViewById<BarcodeView>(R.id.cameraView)?.resume()
            clearScannedBarcodes()
        } else {
            view?.findViewById<BarcodeView>(R.id.cameraView)?.pause()
        }
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<BarcodeView>(R.id.cameraView)?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Permission is checked on every resume, so returning from the settings page re-evaluates
        // it and, when granted, rebuilds the scanner.
        requestCameraPermission()
    }

    /**
     * False on an empty history, so the first read falls to the caller's append branch; true only
     * when the last stored value differs.
     */
    fun isNewBarcode(newBarcodeData: BarcodeData): Boolean {
        return scannedBarcodes.isNotEmpty() && scannedBarcodes.lastOrNull()?.barcode != newBarcodeData.barcode
    }

    /**
     * Example: last accepted read at 1000 ms and new read at 1300 ms gives 300 < 500, so the
     * caller ignores the read; at 1600 ms it is counted.
     */
    fun isWithinScanInterval(newBarcodeData: BarcodeData): Boolean {
        return scannedBarcodes.isNotEmpty() && newBarcodeData.readtime.time.minus(scannedBarcodes.last().readtime.time) < minScanIntervalMs
    }

    fun hasReachedScanLimit(): Boolean {
        return scannedBarcodes.size >= maxScanCount
    }

    fun clearScannedBarcodes() {
        // Assigns a fresh list instead of emptying the old one.
        scannedBarcodes = ArrayList<BarcodeData>()
    }

    fun resetScanner() {
        clearScannedBarcodes()
        rootActivity.findViewById<ConstraintLayout>(R.id.constraintLayoutMissingAll)?.visibility = View.GONE
        rootActivity.findViewById<TextView>(R.id.textViewCameraMessage)?.visibility = View.VISIBLE
        rootActivity.findViewById<GlideImageView>(R.id.imageViewCombinedShape)?.visibility = View.VISIBLE
        rootActivity.findViewById<View>(R.id.combined_shape_left)?.visibility = View.VISIBLE
        rootActivity.findViewById<View>(R.id.combined_shape_right)?.visibility = View.VISIBLE
        rootActivity.findViewById<BarcodeView>(R.id.cameraView)?.cameraSettings?.isContinuousFocusEnabled = true
        // Restricts decoding to the two formats the callback handles.
        rootActivity.findViewById<BarcodeView>(R.id.cameraView)?.setDecoderFactory(
            DefaultDecoderFactory(listOf(
                BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128
            ))
        )

        rootActivity.findViewById<BarcodeView>(R.id.cameraView)?.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (!isProcessing) {
                    isProcessing = true
                    if (result != null && (result.barcodeFormat == BarcodeFormat.QR_CODE
                            || result.barcodeFormat == BarcodeFormat.CODE_128)) {
                        when (result.barcodeFormat) {
                            BarcodeFormat.CODE_128 -> {
                                //CODE_128
                                if (result.text != null) {
                                    val barcodeData = BarcodeData(java.util.Date(), result.text)
                                    // Trace for one CODE_128 value read at 0, 300, 600 and 1200
                                    // ms: the 0 ms read is appended (size 1), 300 ms is ignored as
                                    // too close, 600 ms makes size 2 and 1200 ms makes size 3,
                                    // which reaches maxScanCount.
                                    if (!isWithinScanInterval(barcodeData)) {
                                        if (isNewBarcode(barcodeData)) {
                                            // A different value restarts the count with this read
                                            // as its first entry.
                                            clearScannedBarcodes()
                                            scannedBarcodes.add(barcodeData)
                                        } else {
                                            scannedBarcodes.add(barcodeData)
                                            if (hasReachedScanLimit()) {
                                                // Pausing and clearing before re-authentication
                                                // keeps further reads from starting payment again
                                                // while it runs; each non-success outcome calls
                                                // resetScanner to start over.
                                                view?.findViewById<BarcodeView>(R.id.cameraView)?.pause()
                                                clearScannedBarcodes()
                                                val onFailure = { resetScanner() }
                                                val onCancel = { resetScanner() }
                                                val onError: (Throwable) -> Unit = { _ -> resetScanner() }
                                                // Captures this read's text, so the value registered
                                                // is the one that completed the sequence.
                                                val onSuccess = { processBarcode(result.text) }
                                                BankReauthHelper.startReauth(onFailure = onFailure, onCancel = onCancel, onError = onError, onSuccess = onSuccess)
                                            }
                                        }
                                    }
                                }
                            }

                            BarcodeFormat.QR_CODE -> {
                                //QR Code
                                view?.findViewById<BarcodeView>(R.id.cameraView)?.pause()
                                if (result.text != null) {
                                    val onFailure = { resetScanner() }
                                    val onCancel = { resetScanner() }
                                    val onError: (Throwable) -> Unit = { _ -> resetScanner() }
                                    val onSuccess = { openQrPayment(result.text) }
                                    BankReauthHelper.startReauth(onFailure = onFailure, onCancel = onCancel, onError = onError, onSuccess = onSuccess)
                                }
                            }

                            else -> {}
                        }
                    }
                }
                isProcessing = false
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
            }
        })
        // Resumes the camera only when the tab at position 1 is selected; if the TabLayout is not
        // found, the position counts as 0 and the camera stays paused.
        if ((rootActivity.findViewById<TabLayout>(R.id.tabLayout)?.selectedTabPosition ?: 0) == 1) {
            rootActivity.findViewById<BarcodeView>(R.id.cameraView)?.resume()
        }
    }

    private fun openQrPayment(qr: String) {
        // Replaces the root container with the QR confirmation screen, passing the raw QR text.
        rootActivity.setRootContainer(QrPaymentConfirmFragment().withArgument(QrPaymentConfirmFragment.Argument(qr))
            , R.anim.slide_in_right
            , R.anim.slide_out_left
        )
    }

    private fun processBarcode(barCode: String) {
        // registerBarcode reports back through this block; the presenter's error and model getters
        // are read inside it.
        presenter.registerBarcode(barCode) {
            if (presenter.getBarcodeRegisterError() == null) {
                // No error but no model returns to scanning instead of navigating.
                presenter.getBarcodeRegisterModel()?.let {
                    rootActivity.setRootContainer(BarcodeConfirmFragment().withArgument(BarcodeConfirmFragment.Argument(it)),
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_top)
                } ?: let {
                    resetScanner()
                }
            } else {
                // Uses the server's detail message if present, otherwise the localized msg828
                // string.
                val msg = presenter.getBarcodeRegisterError()?.error_detail_message ?: getString2(R.string.msg828)
                rootActivity.showMessageDialog(message = msg) {
                    // Resumes the camera when the dialog closes regardless of the selected tab,
                    // then resetScanner re-registers decoding.
                    rootActivity.findViewById<BarcodeView>(R.id.cameraView)?.resume()
                    resetScanner()
                }
            }
        }
    }

}
