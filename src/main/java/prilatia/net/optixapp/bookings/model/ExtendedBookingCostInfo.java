/*
 * Holds a booking cost with a count of extended minutes and a loaded flag, all public and mutable;
 * loaded always starts false.
 */
package prilatia.net.optixapp.bookings.model;

import prilatia.net.optixapp.dataModels.BookingCost;

public class ExtendedBookingCostInfo {

    public BookingCost bookingCost;
    public int extendedMinutes;
    public boolean loaded;

    /**
     * Both values are stored exactly as given, so a null cost or a negative minute count is kept
     * as is.
     */
    public ExtendedBookingCostInfo(BookingCost theBookingCost, int theExtendedMinutes){
        bookingCost = null;
        extendedMinutes = 0;

        bookingCost = theBookingCost;
        extendedMinutes = theExtendedMinutes;
        loaded = false;
    }
}
