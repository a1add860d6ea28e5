/*
 * Gets a one-shot device location through the fused location provider and reports the outcome
 * through a LocationCallback. Each public request first checks a runtime permission and calls
 * onPermissionDenied synchronously when it is not granted. Otherwise it starts an asynchronous
 * task whose completion goes to a private handler. Both handlers send a successful, non-null
 * result to onLocationReceived and every other outcome to onLocationUnavailable, so one callback
 * method fires per request.
 */
package app.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

/**
 * Helper for location retrieval (last location and current location).
 */
object LocationHelper {

    /**
     * Request current location (fresh lookup with priority mode).
     */
    fun requestCurrentLocation(
        context: Context,
        token: CancellationToken,
        callback: LocationCallback
    ) {
        // The fresh lookup checks only coarse location permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val client = LocationServices.getFusedLocationProviderClient(context)
            // Low-power priority trades accuracy for battery. If the caller cancels through the
            // token, the task completes unsuccessfully and the handler reports unavailable.
            client.getCurrentLocation(Priority.PRIORITY_LOW_POWER, token)
                .addOnCompleteListener { task ->
                    onCurrentLocationResult(callback, task)
                }
        } else {
            callback.onPermissionDenied()
        }
    }

    /**
     * Request last known location (cached from device).
     */
    fun requestLastLocation(context: Context, callback: LocationCallback) {
        // This path checks fine permission rather than coarse, so with only coarse permission
        // granted it reports denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val client = LocationServices.getFusedLocationProviderClient(context)
            // The cached location can arrive as a successful task with a null result when the
            // device has no stored fix, and the handler maps that to unavailable.
            client.lastLocation.addOnCompleteListener { task ->
                onLastLocationResult(callback, task)
            }
        } else {
            callback.onPermissionDenied()
        }
    }

    private fun onLastLocationResult(callback: LocationCallback, task: Task<Location>) {
        if (task.isSuccessful && task.result != null) {
            task.result?.let { callback.onLocationReceived(it.latitude, it.longitude) }
                ?: callback.onLocationUnavailable()
        } else {
            callback.onLocationUnavailable()
        }
    }

    private fun onCurrentLocationResult(callback: LocationCallback, task: Task<Location>) {
        // A failed, cancelled or null-result task all end in onLocationUnavailable, so callers
        // cannot tell these cases apart.
        if (task.isSuccessful && task.result != null) {
            task.result?.let { callback.onLocationReceived(it.latitude, it.longitude) }
                ?: callback.onLocationUnavailable()
        } else {
            callback.onLocationUnavailable()
        }
    }
}
