/*
 * Extra feed item holding a creation time and an optional image string from JSON.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileFeedItem (
    created: Long,
    @SerializedName("image") @Expose val image: String?
): ExtraFeedItem(created)
