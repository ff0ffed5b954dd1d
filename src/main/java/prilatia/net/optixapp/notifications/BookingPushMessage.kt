package prilatia.net.optixapp.notifications

/**
 * Push message about a booking that is ending: the booking and how many minutes the workspace
 * stays free after it, which bounds the extensions offered in the notification.
 */
class BookingPushMessage(venueId: Int, title: String?, body: String?, type: String?,
                         val bookingId: Int, val availabilityInMin: Int) : PushMessage(venueId, title, body, type)
