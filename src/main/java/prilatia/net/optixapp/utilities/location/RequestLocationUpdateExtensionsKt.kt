/*
 * Turns the fused provider's continuous updates into a one-shot location fetch and builds the
 * request it uses. The callback maps the first result to a LocationRequestResult, passes it to the
 * caller, then unregisters itself.
 */
@file:JvmName("RequestLocationUpdateExtensionsKt")

package prilatia.net.optixapp.utilities.location

import android.Manifest
import android.os.Looper
import android.support.annotation.RequiresPermission
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

@RequiresPermission(anyOf = [
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION])
fun FusedLocationProviderClient.requestLocationOnTimeUpdates(
        locationRequest: LocationRequest, callback: (LocationRequestResult) -> Unit) {

    requestLocationUpdates(locationRequest, object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)

            // A delivery without a last location becomes an Error, so the caller still gets an
            // answer.
            val lRequest = when (val location = locationResult?.lastLocation) {
                null -> LocationRequestResult.Error(NullPointerException("Location from listener is null"))
                else -> LocationRequestResult.Found(location)
            }
            callback(lRequest)

            // Removing here makes the request one-shot; without it the callback would fire again
            // on later updates.
            removeLocationUpdates(this)
        }
    }, Looper.myLooper())
}

fun createLocationRequest(): LocationRequest {
    return LocationRequest().apply {
        interval = 10000
        fastestInterval = 5000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
}
