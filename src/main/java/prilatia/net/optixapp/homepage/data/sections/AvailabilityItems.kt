/*
 * Builds WorkspaceItem wrappers around ResourceAvailability from the home-screen availability
 * items. Picture sizes are mapped onto an Image, and second-based timestamps are turned into
 * Dates. Items with no resource or no availability are skipped, so the result can be shorter than
 * the input.
 */
package prilatia.net.optixapp.homepage.data.sections

import java.util.Date
import kotlin.text.toIntOrNull
import prilatia.net.optixapp.HomeScreenQuery
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Image
import prilatia.net.optixapp.homepage.model.WorkspaceItem

/**
 * The large size fills both vga and medium, and xlarge is used as the original.
 */
private fun HomeScreenQuery.Picture.toImage() : Image =
    Image(
        original = xlarge(),
        vga = large(),
        retina = xlarge_2x(),
        medium = large(),
        thumbnail = thumb()
    )

// Converts a timestamp in seconds to a Date
private fun Int.toDate(): Date = Date(this * 1000L)

fun List<HomeScreenQuery.Item2>.toAvailabilityList(): List<WorkspaceItem> {
    return mapNotNull {
        // Missing resource or availability drops the item rather than failing the whole list.
        val resource = it.resource() ?: return@mapNotNull null
        val availability = it.availability() ?: return@mapNotNull null

        // A resource id that is not an integer gives a null _wsId, for example "42" gives 42 and
        // "abc" gives null. The title fills both _name and _title. A start of 3600 seconds becomes
        // a Date at 3,600,000 ms; the Long literal keeps the multiplication from overflowing Int.
        // Null booking limits stay null.
        val availabilityModel = ResourceAvailability(
            groupId = resource.booking_group_id(),
            _wsId = resource.resource_id().toIntOrNull(),
            _name = resource.title(),
            _title = resource.title(),
            _times = ResourceAvailability.Times(
                start = availability.start().toDate(),
                end = availability.end().toDate()
            ),
            _image = resource.picture().toImage(),
            availableWorkspacesCount = 0, //TODO add deskId to the query
            null,
            minimumBookingInHours = resource.minimum_booking()?.toFloat(),
            maximumBooking = resource.maximum_booking()?.toFloat(),
            availableAllDay = resource.fullday_booking(),
            maxFutureDays = resource.max_future_days(),
            capacity = resource.capacity(),
            description = resource.description()
        )
        WorkspaceItem(availabilityModel)
    }
}
