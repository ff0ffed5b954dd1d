/*
 * Thrown with a default message when a booking falls outside the workspace's day limits.
 */
package prilatia.net.optixapp.bookings.model

class BookingOffWorkspaceDaysLimitException(message: String = "Booking is off workspace day limits. Try another time.") : Exception(message)
