/*
 * Extension helpers that filter booking and availability lists and resolve a workspace from a
 * booking spec. Each Flowable variant maps every emitted list through the matching plain-list
 * filter, so the filters can be used on a snapshot or chained onto a live stream. The availability
 * helpers sit in a pipeline where null workspace groups are dropped, resources are trimmed by
 * start time, and the rest are turned into list items flagged as favourites.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.venue.VenueRepository

fun List<BookingInfo>.onlyForToday(app: PrilatiaApplication): List<BookingInfo> = filter { AppUtil.isToday(app, it.checkinTime) }

fun Flowable<List<BookingInfo>>.onlyTodayBookings(app: PrilatiaApplication) = map { it.onlyForToday(app) }

/**
 * Keeps only bookings whose check-in is strictly later than now, so a booking checking in at this
 * very second counts as started.
 */
fun List<BookingInfo>.notStarted(timeSource: TimeSource): List<BookingInfo> = filter { timeSource.currentTimeSeconds() < it.checkinTime }

fun Flowable<List<BookingInfo>>.onlyNotStartedBookings(timeSource: TimeSource) = map { it.notStarted(timeSource) }

/**
 * Zip pairs the n-th availability list with the n-th favourites list, so output waits for both and
 * stops once either source stops emitting. An item is a favourite when any favourite wsId equals
 * its resourceId, and the second constructor argument is always false.
 */
fun Flowable<List<ResourceAvailability>>.asListItems(userRepository: UserRepository): Flowable<List<AvailableResourceListItem>> =
        zipWith(userRepository.favoriteWorkspaces(),
                BiFunction { a: List<ResourceAvailability>, fw: List<Workspace> -> a.map { r -> AvailableResourceListItem(r, false, fw.find { f -> f.wsId == r.resourceId } != null) }.toList() })

fun Flowable<List<ResourceAvailability>>.filterOutEmptyBookingGroups(): Flowable<List<ResourceAvailability>> {
    return map {
        it.filter {
            it.workspaces != null
        }
    }
}

/**
 * With a custom start time, a resource starting at 3600 is dropped for startTimeStamp 3000, while
 * one starting at 2400 is kept.
 */
fun Flowable<List<ResourceAvailability>>.filterOutNotAvailableResources(startTimeStamp: Int, defaultStartTime: Boolean): Flowable<List<ResourceAvailability>> {
    return map {
        if (!defaultStartTime) it.filter { it.times.startTimeInSeconds <= startTimeStamp } else it
    }

}

/**
 * Takes the selected resource's first workspace and fails through invalidArg when none is
 * selected. The first() call throws on an empty workspace list. A null workspaceId is looked up as
 * -1, and only the repository's first emission is used before it is unwrapped with getOrThrow.
 */
fun getFirstWorkspaceFromBookingSpec(spec: BookingPlanner.BookingSpec, venueRepo: VenueRepository): Single<Workspace> {
    return Single.just(spec).map {
        val workspace = it.selectedResource?.workspaces?.first()
        workspace ?: invalidArg("Booking spec has no workspaces selected.")
    }.flatMap {
        venueRepo.getWorkspaceById(it.workspaceId ?: -1).firstOrError()
    }.map {
        it.getOrThrow()
    }
}
