/*
 * Explore card with a creation time and an optional image field, named image for Gson.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExploreFeedItem(created: Long, @Expose @SerializedName("image") val image: String?) : ExtraFeedItem(created) {
}
