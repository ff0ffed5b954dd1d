/*
 * Base type of every feed entry; created is -1 unless set.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose

open class FeedItem(
        @Expose val created: Long = -1
)
