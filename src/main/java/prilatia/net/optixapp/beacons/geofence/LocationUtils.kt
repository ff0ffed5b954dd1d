/*
 * Checks a measured position against circular venue areas and switches the phone's quiet mode for
 * venue presence. Venue matching builds a point for each venue from its coordinates and compares
 * the straight-line distance with the venue radius. Quiet mode is gated by a stored permission
 * flag. On API 23 and up it uses the notification policy, and below that it uses the ringer mode.
 */
package prilatia.net.optixapp.beacons.geofence

import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.media.AudioManager
import android.os.Build
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class LocationUtils {

    companion object {

        @JvmStatic
        fun withinAnyVenueRange(measuredLocation: Location, locations: List<VenueLocation>): VenueLocation? {
            locations.forEach { currentLocation ->
                val location = Location("fused")
                location.latitude = currentLocation.latitude
                location.longitude = currentLocation.longitude
                if (isWithinRange(location, currentLocation.radius.toDouble(), measuredLocation)) {
                    return currentLocation
                }
            }

            return null
        }

        private fun isWithinRange(center: Location, radius: Double, point: Location): Boolean {
            // distanceTo gives metres, so radius is read in metres and the edge is inclusive: a
            // point 50.0 m from a venue of radius 50 counts as inside.
            val distance = center.distanceTo(point)
            return distance <= radius
        }

        @JvmStatic
        fun turnSilentModeOn(context: Context, inVenue: Boolean) {
            // Without the stored permission the call leaves every setting as it is.
            val hasSilentModePermission = PersistenceUtil.getSilentModePermission(context)
            if (hasSilentModePermission) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (null != notificationManager) {
                        // Changing the interruption filter needs notification policy access, so
                        // without it nothing changes and no error is raised.
                        if (notificationManager.isNotificationPolicyAccessGranted) {
                            if (inVenue) {
                                BeaconsLog.d("geolocation INTERRUPTION_FILTER_NONE")
                                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
                            } else {
                                BeaconsLog.d("geolocation INTERRUPTION_FILTER_ALL")
                                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                            }
                        }
                    }

                } else {
                    // Mode set using AudioManager in case of API lesser than 23.

                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                    if (audioManager != null) {
                        // A true inVenue silences the ringer and false restores normal ringing; no
                        // policy access check applies on this path.
                        if (inVenue) {
                            BeaconsLog.d("geolocation RINGER_MODE_VIBRATE")
                            audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
                        } else {
                            BeaconsLog.d("geolocation RINGER_MODE_NORMAL")
                            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                        }
                    }
                }

            }
        }
    }

}
