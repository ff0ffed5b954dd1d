package prilatia.net.optixapp.bookings.model

/**
 * Thrown when a booking spec id is no longer in the planner's pool (replaced or lost with the
 * process), so the booking session has to start again.
 */
class BookingSpecExpiredException(val specId: Int) : RuntimeException("Booking spec $specId has expired")
