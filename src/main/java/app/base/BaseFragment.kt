/*
 * Ties device location updates to the fragment's lifecycle, using one lazily created fused client,
 * one fixed high-accuracy request and one replaceable callback. onResume asks for updates and
 * onPause removes them. Updates are requested only when a location permission is granted and
 * location is switched on, and they arrive on the main looper. A subclass passes its callback
 * through setLocationCallback and then calls startLocationUpdates.
 */
package app.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * A fragment that follows the device's position (the shop screens). It owns the fused location
 * client, the request and the callback; a subclass sets its callback in startLocationUpdates.
 * Updates start when the fragment resumes and stop when it pauses.
 */
open class BaseFragment : Fragment() {

    /**
     * Created on the first call to fusedLocationClient(). stopLocationUpdates reads this field
     * directly, so before that call it has nothing to remove.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    private var locationCallback: LocationCallback? = null

    // 位置情報の更新間隔（ミリ秒）
    private val locationRequest: LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MILLIS)
            .setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL_MILLIS)
            .build()

    /**
     * requireActivity throws while the fragment is not attached, so the first call must come after
     * attachment. Later calls return the stored client.
     */
    fun fusedLocationClient(): FusedLocationProviderClient =
        fusedLocationClient ?: LocationServices.getFusedLocationProviderClient(requireActivity())
            .also { fusedLocationClient = it }

    fun locationRequest(): LocationRequest = locationRequest

    /**
     * Prepares the location client before the screen starts following the position. Subclasses
     * that override it call super.
     */
    open fun initializeComponents() {
        fusedLocationClient()
    }

    /**
     * The callback last set by setLocationCallback; an empty one before that.
     */
    fun locationCallback(): LocationCallback =
        locationCallback ?: object : LocationCallback() {}.also { locationCallback = it }

    /**
     * Replaces the callback. The updates of the previous one are removed, so only one callback
     * receives positions at a time.
     */
    fun setLocationCallback(callback: LocationCallback) {
        // The old callback is removed first because its reference is replaced next; after that it
        // could no longer be unregistered.
        stopLocationUpdates()
        locationCallback = callback
    }

    fun hasLocationPermission(): Boolean {
        val context = context ?: return false
        // Either fine or coarse permission is enough. A detached fragment has no context and
        // counts as not permitted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    /**
     * 位置情報の利用開始処理. Subclasses set their callback and request the updates.
     */
    open fun startLocationUpdates() {
        if (hasLocationPermission() && isLocationEnabled()) {
            try {
                // Passing the main looper makes every callback run on the UI thread. If a
                // SecurityException is thrown between the check and this call, it is swallowed and
                // no updates start.
                fusedLocationClient().requestLocationUpdates(locationRequest(), locationCallback(), Looper.getMainLooper())
            } catch (e: SecurityException) {
            }
        }
    }

    /**
     * Starts following the position for a map that has just become ready (the subclass's
     * callback shows the position on it).
     */
    fun setupMapLocation() {
        startLocationUpdates()
    }

    /**
     * 位置情報の利用停止処理
     */
    open fun stopLocationUpdates() {
        val callback = locationCallback ?: return
        fusedLocationClient?.removeLocationUpdates(callback)
    }

    override fun onResume() {
        super.onResume()
        startLocationUpdates()
    }

    override fun onPause() {
        // Updates are removed before super.onPause, while the fragment is still in its resumed
        // state.
        stopLocationUpdates()
        super.onPause()
    }

    companion object {
        /**
         * Fixes are requested every 10 000 ms at high accuracy, and may be delivered as often as
         * every 5 000 ms when fixes are available sooner.
         */
        private const val UPDATE_INTERVAL_MILLIS = 10_000L
        private const val FASTEST_UPDATE_INTERVAL_MILLIS = 5_000L
    }
}
