/*
 * Thrown with a default message when a booking falls outside venue hours.
 */
package prilatia.net.optixapp.bookings.model

class BookingOffVenueHoursException(message: String = "Booking is off venue hours. Try another time.") : Exception(message)
