package prilatia.net.optixapp.notifications

/**
 * A push message as read from the FCM data payload: the venue it belongs to, the text to show, its
 * type (one of PushTypes) and, for location messages such as arrived-at-location, the location id
 * (-1 when absent).
 */
open class PushMessage(val venueId: Int, val title: String?, val body: String?, val type: String?, val locationId: Int) {

    constructor(venueId: Int, title: String?, body: String?, type: String?) : this(venueId, title, body, type, -1)

    companion object {
        /**
         * Picks the message class from the payload: a feed message when a post id is present, a
         * booking message for booking-ending with a booking id, a generic message (click type and
         * deep link) for the generic type, else a plain message with the location id. Numbers
         * arrive as strings; a missing or malformed one becomes -1 (0 for the minutes left).
         */
        @JvmStatic
        fun fromFCMDataPayload(data: Map<String, String>): PushMessage {
            val venueId = data["venue_id"]?.toIntOrNull() ?: -1
            val title = data["title"]
            val body = data["body"]
            val type = data["type"]
            val postId = data["post_id"]
            val bookingId = data["booking_id"]?.toIntOrNull()

            return when {
                postId != null -> FeedPushMessage(venueId, title, body, type, postId)
                bookingId != null && PushTypes.NOTIFICATION_TYPE_BOOKING_ENDING.equals(type, ignoreCase = true) ->
                    BookingPushMessage(venueId, title, body, type, bookingId,
                            data["availability_in_min"]?.toIntOrNull() ?: 0)
                PushTypes.NOTIFICATION_TYPE_GENERIC.equals(type, ignoreCase = true) ->
                    GenericPushMessage(venueId, title ?: "", body ?: "", type ?: "", data["on_click_type"], data["deep_link"])
                else -> PushMessage(venueId, title, body, type, data["location_id"]?.toIntOrNull() ?: -1)
            }
        }
    }
}
