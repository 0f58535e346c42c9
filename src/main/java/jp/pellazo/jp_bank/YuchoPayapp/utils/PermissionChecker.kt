/*
 * Sorts a permission into one of three outcomes and calls the matching listener method once,
 * keeping no state between calls.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Tells a screen where a runtime permission stands; the screen asks for it itself.
 */
object PermissionChecker {
    interface PermissionListener {
        fun onGranted()
        fun onShowRationale()
        fun onPermanentlyDenied()
    }

    /**
     * Granted: onGranted. Refused before, with a rationale to show: onShowRationale. Never asked,
     * or refused for good: onPermanentlyDenied.
     */
    fun checkPermission(activity: Activity, permission: String, listener: PermissionListener) {
        when {
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED -> listener.onGranted()
            // Reached only once the permission is known to be missing, so a granted permission
            // never triggers onShowRationale.
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> listener.onShowRationale()
            else -> listener.onPermanentlyDenied()
        }
    }
}
