/*
 * Drives a camera QR-scanning screen. On each resume it checks the camera permission, then either
 * shows a placeholder layout with a button to the app settings or reveals the scan frame and
 * starts continuous QR-only decoding. A decoded string goes to the shared view model's readQrCode.
 * On success the response is serialized to JSON with Moshi and passed to the user-information
 * destination, together with the login id, email and confirm code read from the fragment arguments
 * in onViewCreated. On failure an alert is shown, and check() sends the user back to input-method
 * selection, as the toolbar back arrow also does.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.base.ConditionCheck
import app.context.getRootActivity
import app.context.localizable as getString2
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.squareup.moshi.Moshi
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserQrReadResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.PermissionChecker
import jp.pellazo.jp_bank.YuchoPayapp.utils.DalsaLioProfiler

/**
 * Implements ConditionCheck through check(), which is also called after an error alert is
 * dismissed.
 */
class MadotabQrReadFragment : Fragment(), ConditionCheck {

    // region Properties
    private var loginId : String? = null
    private var email : String? = null
    private var confirmCode : String? = null
    /**
     * Holds the Moshi JSON of the last successful read; navigateToUserInformation does nothing
     * while this or any of the three fields above it is null.
     */
    private var qrCodeResponse : String ? = null

    /**
     * Scoped to the root activity, so the same view model instance, with its last qrReadResponse
     * and errorResponse, is shared with other fragments of that activity.
     */
    private val viewModel = ViewModelProvider(getRootActivity()).get(MadotabQrReadViewModel::class.java)

    /**
     * Guard checked at the start of barcodeResult; it is set to true there and reset to false
     * before that callback returns.
     */
    private var isScanHandled : Boolean = false
    // endregion
    // region Functions

    private fun requestCameraPermission() {
        // The three listener outcomes map to three UI states. Rationale shows the
        // missing-permission layout and hides the scan frame. Granted reverses that and starts the
        // scanner. Permanently denied requests the camera and both location permissions again,
        // using the root activity's request code.
        PermissionChecker.checkPermission(
            getRootActivity(),
            Manifest.permission.CAMERA,
            object : PermissionChecker.PermissionListener {
                override fun onShowRationale() {
                    getRootActivity().findViewById<ConstraintLayout>(R.id.constraint_layout_missing_all)?.visibility = View.VISIBLE
                    getRootActivity().findViewById<GlideImageView>(R.id.image_view_combined_shape)?.visibility = View.GONE
                    getRootActivity().findViewById<View>(R.id.combined_shape_left)?.visibility = View.GONE
                    getRootActivity().findViewById<View>(R.id.combined_shape_right)?.visibility = View.GONE
                    // The button disables itself for 500 ms to absorb repeated taps, then opens
                    // this app's system details settings page so the user can grant the camera
                    // permission there.
                    getRootActivity().findViewById<TextView>(R.id.text_view_missing3)?.setOnClickListener { view ->
                        view.isEnabled = false
                        Handler(Looper.getMainLooper()).postDelayed({
                            view.isEnabled = true
                        }, 500L)
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", getRootActivity().packageName, null)
                        getRootActivity().startActivity(intent)
                    }
                }

                override fun onGranted() {
                    getRootActivity().findViewById<ConstraintLayout>(R.id.constraint_layout_missing_all)?.visibility = View.GONE
                    getRootActivity().findViewById<GlideImageView>(R.id.image_view_combined_shape)?.visibility = View.VISIBLE
                    getRootActivity().findViewById<View>(R.id.combined_shape_left)?.visibility = View.VISIBLE
                    getRootActivity().findViewById<View>(R.id.combined_shape_right)?.visibility = View.VISIBLE
                    // startScanner applies the same visibility changes again, so the lines above
                    // do not decide the final state on their own.
                    startScanner()
                    DalsaLioProfiler.init2()

                }

                override fun onPermanentlyDenied() {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        getRootActivity().permissionRequestCodeValue
                    )
                }
            }

        )
    }

    /**
     * Navigate to the next Screen(User Information)
     */
    private fun navigateToUserInformation() {
        // All five values must be non-null; if any is missing, the method returns without
        // navigating and the user stays on this screen.
        val currentView = view ?: return
        val screenNavigation = loginId ?: return
        val mailAddress = email ?: return
        val passwordNavigation = confirmCode ?: return
        val qrResponse = qrCodeResponse ?: return
        val action = MadotabQrReadFragmentDirections.actionToMadotabUserInformationFragment(screenNavigation, mailAddress,passwordNavigation,qrResponse)
        Navigation.findNavController(currentView).navigate(action)
    }

    private fun navigateToSelectInputMethod() {
        val currentView = view ?: return
        // Unlike navigateToUserInformation, this passes the three values even when they are null,
        // so going back is never blocked by missing arguments.
        val action =
            MadotabQrReadFragmentDirections.actionToSelectInputMethodFragment(loginId,email,confirmCode)
        Navigation.findNavController(currentView).navigate(action)
    }
    // endregion
    // region Overrides

    /**
     * onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.account_madotab_qr_read_fragment, container, false)
    }

    /**
     * onResume
     */
    override fun onResume() {
        super.onResume()
       // Runs on every resume, so returning from the settings page re-checks the permission and
       // starts the scanner once it is granted.
       requestCameraPermission()
        view?.findViewById<BarcodeView>(R.id.camera_view)?.resume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the camera preview while the fragment is not in the foreground; onResume resumes
        // it.
        view?.findViewById<BarcodeView>(R.id.camera_view)?.pause()

    }

    /**
     * onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.madotabQrRead.rawValue)
        // Without arguments the method returns here, before the toolbar is set up, so the back
        // arrow gets no listener.
        val bundle = arguments ?: return
        // The bundle is parsed with SelectInputMethodFragmentArgs, and only its loginId, email and
        // confirmCode are kept.
        val args = SelectInputMethodFragmentArgs.fromBundle(bundle)
        loginId = args.loginId
        email = args.email
        confirmCode = args.confirmCode
        view.findViewById<Toolbar>(R.id.account_madotab_qr_read_navigation_toolbar)?.apply {
            setNavigationIcon(R.mipmap.item_arrow_left)
            setNavigationOnClickListener {
                navigateToSelectInputMethod()
            }
        }

    }
    // endregion

    // region Functions
    /**
     * Read QR Request
     * @param qrCode
    */
    fun handleQrCode(qrCode: String) {
        // The completion block branches on qrReadResponse. A null response is treated as an error.
        // If errorResponse is also null, nothing happens. Otherwise the server's detail message is
        // shown, or the localized msg828 text when that message is null.
        viewModel.readQrCode(qrCode) {
            if (viewModel.qrReadResponse == null) {
                val viewError = viewModel.errorResponse ?: return@readQrCode
                val message = viewError.error_detail_message ?: getString2(R.string.msg828)
                // Dismissing the alert tries to resume the camera and then calls check(), which
                // leaves this screen for input-method selection.
                getRootActivity().showAlert(message = message) {
                    getRootActivity().findViewById<BarcodeView>(R.id.cameraView)?.resume()
                    check()
                }
            } else {
                val qrReadResponse = viewModel.qrReadResponse
                if (qrReadResponse != null) {
                    val moshi = Moshi.Builder().build()
                    val jsonAdapter = moshi.adapter(MadotabUserQrReadResponse::class.java)
                    // Re-encoding the parsed response as a JSON string lets it travel as a plain
                    // string navigation argument.
                    qrCodeResponse = jsonAdapter.toJson(qrReadResponse)
                    navigateToUserInformation()
                } else {
                    startScanner()
                }
            }
        }
    }

    /**
     * Init Scanner
     */
    fun startScanner() {
        getRootActivity().findViewById<GlideImageView>(R.id.image_view_combined_shape)?.visibility = View.VISIBLE
        getRootActivity().findViewById<ConstraintLayout>(R.id.constraint_layout_missing_all)?.visibility = View.GONE
        getRootActivity().findViewById<View>(R.id.combined_shape_left)?.visibility = View.VISIBLE
        getRootActivity().findViewById<View>(R.id.combined_shape_right)?.visibility = View.VISIBLE
        getRootActivity().findViewById<BarcodeView>(R.id.camera_view)?.cameraSettings?.isContinuousFocusEnabled = true
        // Restricting the decoder to QR_CODE keeps other barcode types from reaching
        // barcodeResult; decodeContinuous keeps delivering results until the view is paused.
        getRootActivity().findViewById<BarcodeView>(R.id.camera_view)?.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        getRootActivity().findViewById<BarcodeView>(R.id.camera_view)?.decodeContinuous(object : BarcodeCallback {
            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
                return
            }

            override fun barcodeResult(result: BarcodeResult?) {
                if(!isScanHandled){
                    isScanHandled = true
                    if (result != null && result.barcodeFormat == BarcodeFormat.QR_CODE) {
                        // Pauses the camera before the read request so no further frames are
                        // decoded while it is pending.
                        view?.findViewById<BarcodeView>(R.id.camera_view)?.pause()
                        if (result.text != null) {
                            handleQrCode(result.text)
                        }

                    }
                }
                isScanHandled  = false
            }
        })
    }
    // endregion

    // region Overrides
    override fun check(): Boolean {
        // Returns false in every case; when the fragment still has a view, it first navigates back
        // to input-method selection.
        val currentView = view?: return false
        navigateToSelectInputMethod()
        return false
    }
    // endregion
}
