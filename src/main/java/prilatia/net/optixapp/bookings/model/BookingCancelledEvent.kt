package prilatia.net.optixapp.bookings.model

/**
 * Sent on the RxBus when a booking has been cancelled, so screens showing active bookings reload.
 */
class BookingCancelledEvent
