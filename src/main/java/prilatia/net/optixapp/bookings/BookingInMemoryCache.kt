/*
 * Caches booking lists and resource availability in a MemoryCache for about a minute, as a
 * BookingLocalDataStore. Each save wraps the list, together with the current TimeSource time, in a
 * TimelyObject. Each get reads the same key and emits the list only if isValid accepts it against
 * the current time and ONE_MINUTE; otherwise the Flowable completes with no items. Bookings are
 * keyed by category name, active bookings by that name with an "active_" prefix, and availability
 * by the spec's hashCode.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.api.APIBookingService.MyBookingsCategory
import prilatia.net.optixapp.bookings.BookingPlanner.BookingSpec
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

class BookingInMemoryCache(private val memory: MemoryCache,  private val timeSource: TimeSource) :  BookingLocalDataStore {

    /**
     * This is a getter, so each use reads the clock anew. Inside the filter lambdas, that happens
     * when the stream is subscribed, not when get is called.
     */
    private val now get() = timeSource.currentTimeMillis()

    data class InMemoryBookings(val list: List<BookingInfo>, val timestamp: Long) : MemoryCache.TimelyObject(timestamp)
    data class InMemoryResourceAvailability(val list: List<ResourceAvailability>, val timestamp: Long) : MemoryCache.TimelyObject(timestamp)

    override fun getBookings(category: MyBookingsCategory): Flowable<List<BookingInfo>> {
            return memory.get<InMemoryBookings>(category.toString())
                .filter { it.isValid(now, ONE_MINUTE) }
                .map {
                    it.list
                }.toFlowable()
    }

    override fun saveBookings(bookingInfos: List<BookingInfo>, category: MyBookingsCategory) {
        memory.put(category.toString(), InMemoryBookings(bookingInfos, now))
    }

    override fun getActiveBookings(category: MyBookingsCategory): Flowable<List<BookingInfo>> {
        return memory.get<InMemoryBookings>("active_${category.toString()}")
                .filter { it.isValid(now, ONE_MINUTE) }
                .map {
                    it.list
                }.toFlowable()
    }

    override fun saveActiveBookings(bookingInfos: List<BookingInfo>, category: MyBookingsCategory) {
        memory.put("active_${category.toString()}", InMemoryBookings(bookingInfos, now))
    }

    /**
     * Only the DESK and ROOM active entries are removed. Plain booking lists and other categories
     * stay until they expire or invalidateMemory runs.
     */
    override fun invalidateActiveBooking() {
        memory.remove("active_${MyBookingsCategory.DESK.toString()}")
        memory.remove("active_${MyBookingsCategory.ROOM.toString()}")
    }

    override fun saveAvailableResources(spec: BookingSpec, availability: List<ResourceAvailability>) {
        // Keyed by hashCode, so specs with equal hash codes write and read the same entry.
        memory.put(spec.hashCode().toString(), InMemoryResourceAvailability(availability, now))
    }

    override fun getResourceAvailability(spec: BookingSpec): Flowable<List<ResourceAvailability>> {
        return memory.get<InMemoryResourceAvailability>(spec.hashCode().toString())
            .filter { it.isValid(now, ONE_MINUTE) }
            .map(InMemoryResourceAvailability::list)
            .toFlowable()
    }

    override fun invalidateMemory() {
        memory.invalidate()
    }

    companion object {
        /**
         * Passed to isValid as the freshness window on every lookup.
         */
        private val ONE_MINUTE = TimeUnit.MINUTES.toMillis(1)
    }
}
