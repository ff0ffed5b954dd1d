package prilatia.net.optixapp.bookings.model

/**
 * Sent on the RxBus when a booking has been extended, so screens showing active bookings reload.
 */
class BookingExtendedEvent
