package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

/**
 * Every field falls back to an empty string when absent.
 */
class BookingTimelineItemInvitee(
        @Expose val userId: String = "",
        @Expose val thumbnail: String = "",
        @Expose val name: String = "",
        @Expose val surname: String = ""
)
