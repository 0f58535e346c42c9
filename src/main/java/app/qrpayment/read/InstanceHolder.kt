package app.qrpayment.read

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.context.rootContext

/**
 * QRコード読み取り画面（QrPaymentFragmentの2ページ目）のインスタンスを保持する。
 *
 * The pager asks for page 1 through cache, so the same reader is reused while it is attached, and
 * RootActivity reaches that reader when the camera permission dialog answers.
 */
object InstanceHolder {
    private var reader: QrReadFragment? = null

    /** The reader in use; a new one is made when none is held or the held one has been removed. */
    val cache: Fragment
        get() = reader?.takeIf { it.isAdded } ?: QrReadFragment().also { reader = it }

    fun getInstance(): InstanceHolder = this

    /**
     * Called after the camera permission request returns: when the camera is now allowed, the
     * held reader registers its scanner again.
     */
    fun registerResends() {
        val fragment = reader ?: return
        if (!fragment.isAdded) return
        if (ContextCompat.checkSelfPermission(rootContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            fragment.resetScanner()
        }
    }
}
