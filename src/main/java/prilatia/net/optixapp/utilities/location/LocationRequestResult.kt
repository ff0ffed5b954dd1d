/*
 * Models the outcome of a location lookup: permission missing, a failure with its exception, or a
 * found location.
 */
package prilatia.net.optixapp.utilities.location

import android.location.Location

sealed class LocationRequestResult {
    object PermissionNotGranted : LocationRequestResult()
    class Error(val exception: Exception) : LocationRequestResult()
    class Found(val location: Location) : LocationRequestResult()
}
