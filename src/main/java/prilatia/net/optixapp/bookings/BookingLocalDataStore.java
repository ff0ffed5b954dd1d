/*
 * Declares the local store for bookings. Each read method returns an RxJava Flowable list keyed by
 * a MyBookingsCategory or a BookingSpec, and each has a save method that takes the same key.
 */
package prilatia.net.optixapp.bookings;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.bookings.model.ResourceAvailability;
import prilatia.net.optixapp.dataModels.BookingInfo;

public interface BookingLocalDataStore {
    Flowable<List<BookingInfo>> getActiveBookings(APIBookingService.MyBookingsCategory category);
    Flowable<List<BookingInfo>> getBookings(APIBookingService.MyBookingsCategory category);
    Flowable<List<ResourceAvailability>> getResourceAvailability(BookingPlanner.BookingSpec spec);

    void saveActiveBookings(List<BookingInfo> bookings, APIBookingService.MyBookingsCategory category);
    void saveBookings(List<BookingInfo> bookings, APIBookingService.MyBookingsCategory category);
    /**
     * Availability is saved and read per BookingSpec, so reads must pass the same spec used when
     * saving.
     */
    void saveAvailableResources(BookingPlanner.BookingSpec spec, List<ResourceAvailability> availabilityList);

    void invalidateMemory();
    void invalidateActiveBooking();
}
