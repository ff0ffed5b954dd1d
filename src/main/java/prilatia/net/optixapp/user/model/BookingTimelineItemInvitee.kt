package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

/**
 * Only userId has no default; the other three fall back to empty strings.
 */
class BookingTimelineItemInvitee(
        @Expose val userId: String,
        @Expose val thumbnail: String = "",
        @Expose val name: String = "",
        @Expose val surname: String = ""
)
