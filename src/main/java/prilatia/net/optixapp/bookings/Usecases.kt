/*
 * Wraps repository streams into use cases for resource availability, a planned booking's area id,
 * and the user's team count.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.venue.VenueRepository

fun getResourceAvailability(
    bookingRepo: BookingsRepository,
    venueRepo: VenueRepository,
    bookingSpecId: Int,
    invalidCache: Boolean
): Flowable<List<ResourceAvailability>> {
    // Blocks the calling thread until the selected location stream emits its first value.
    val publicId = venueRepo.selectedLocationId.blockingFirst()
    return bookingRepo.getResourceAvailability(publicId, bookingSpecId, invalidCache)
}

fun getBookingSpecAreaId(
    bookingRepo: BookingsRepository,
    bookingSpecId: Int
): Flowable<Optional<Int>> {
    // The filter drops emissions whose Optional is not present, so subscribers only receive
    // present area ids.
    return bookingRepo.getPlannedBooking(bookingSpecId)
        .map { spec -> Optional.of(spec.selectedResource?.groupId) }
        .filter { optional -> optional.isPresent() }
}

fun getTeamMembershipCount(
    teamsRepo: TeamRepository,
    invalidateCache: Boolean = false
): Flowable<Int> {
    // Any error becomes a count of 0, which also ends the stream.
    return teamsRepo.getUserOrganizations(false, invalidateCache)
        .map { teams -> teams.size }
        .onErrorReturn { 0 }
}
