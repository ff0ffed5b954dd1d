/*
 * Timeline entry for a check-in that adds the name of its location.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class CheckinTimelineItem(
        title: String,
        timestamp: Int,
        @Expose val locationName: String
) : TimelineItem(title, timestamp)
