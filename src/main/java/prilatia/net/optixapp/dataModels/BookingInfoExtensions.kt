/*
 * Extension functions on BookingInfo that decide whether a booking runs until the venue closes and
 * build the localized end-time label from that result. Both look up the venue location from the
 * workspace id. Both convert the checkout time into venue-local minutes of the day, with midnight
 * counted as hour 24.
 */
package prilatia.net.optixapp.dataModels

import android.content.Context

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

const val MINIMUM_ROOM_BOOKING_DURATION_HOUR = 0.25f // The default min booking duration of workspace is 15 minutes
const val MAXIMUM_ROOM_BOOKING_DURATION_HOUR_DEFAULT = 0 // The default max booking duration of workspace
const val SCHEDULER_DEFAULT_DURATION_SECOND = 3600 // 1 hour
const val MAX_FUTURE_DAYS_NO_LIMIT = -1

fun BookingInfo.getEndTimeString(context: Context, ws: Workspace, capitalizeFirstLetter: Boolean) : String {
    val endTimeString:String

    val location = VenueLocation.getLocationFromWorkspaceId(ws.wsId)
    val venueTimezone = AppUtil.getVenueTimezone(context, location)
    val dayMinute = AppUtil.getDayMinutesWithHour0As24(context, checkoutTime, venueTimezone)

    // When the booking lasts until closing, the label says "until close" instead of a clock time.
    endTimeString = if (this.bookedUntilClosed(context, ws)) {
        context.getString(R.string.active_booking_bottom_panel_time_until_close)
    } else {
        AppUtil.timeString(context, dayMinute)
    }

    return if (capitalizeFirstLetter) {
        context.getString(R.string.active_booking_bottom_panel_time_label_capital, endTimeString)
    } else {
        context.getString(R.string.active_booking_bottom_panel_time_label, endTimeString)
    }
}

fun BookingInfo.bookedUntilClosed(context: Context, ws: Workspace): Boolean {
    // Falls back to the selected venue when the workspace maps to no location, and returns false
    // when neither location exists.
    val location = VenueLocation.getLocationFromWorkspaceId(ws.wsId) ?: VenueLocation.getSelectedVenueLocation(context) ?: return false
    val venueTimezone = AppUtil.getVenueTimezone(context, location)
    val todayClosingAtDayMinutes = location.operationHours
            .run {
                val key = AppUtil.getDayOfWeek(
                        context,
                        (System.currentTimeMillis() / 1000).toInt(),
                        venueTimezone)

                // If today has no key, the result is -1, so no checkout minute is below it. If the
                // key is present but its entry is null, the result is 0.
                if (this.containsKey(key)) this[key]?.closingAtDayMinutes ?: 0 else -1
            }

    val checkOutMinute = AppUtil.getDayMinutesWithHour0As24(context, this.checkoutTime, venueTimezone)
    // True for a workspace that is not 24/7 when checkout is at or after today's closing minute.
    // True for a 24/7 workspace when checkout is at 1440 or later. Example: with closing at 1080,
    // a checkout at 1080 gives true and a checkout at 1020 gives false.
    return !(ws.available24_7 || checkOutMinute < todayClosingAtDayMinutes) || (ws.available24_7 && checkOutMinute >= TimeUnit.HOURS.toMinutes(24))
}
