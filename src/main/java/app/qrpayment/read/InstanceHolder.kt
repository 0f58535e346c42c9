/*
 * Hands out the QR reader fragment for the pager and keeps the newest one, so that the camera
 * permission result can restart that reader's scanner.
 */
package app.qrpayment.read

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.context.rootContext

/**
 * QRコード読み取り画面（QrPaymentFragmentの2ページ目）のインスタンスを保持する。
 *
 * The pager asks for page 1 through cache only when its fragment manager holds no reader yet, so
 * each ask makes a new reader; the newest is held, and RootActivity reaches it when the camera
 * permission dialog answers.
 */
object InstanceHolder {
    private var reader: QrReadFragment? = null

    /** A new reader for the pager's page 1, held as the reader in use. */
    val cache: Fragment
        get() = QrReadFragment().also { reader = it }

    /**
     * Returns the object itself; callers may use InstanceHolder directly to the same effect.
     */
    fun getInstance(): InstanceHolder = this

    /**
     * Called after the camera permission request returns: when the camera is now allowed, the
     * held reader registers its scanner again.
     */
    fun registerResends() {
        // No reader has been handed out yet, so there is nothing to restart.
        val fragment = reader ?: return
        // A reader that is not attached to an activity, for example one already removed from the
        // pager, is left alone.
        if (!fragment.isAdded) return
        if (ContextCompat.checkSelfPermission(rootContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            fragment.resetScanner()
        }
    }
}
