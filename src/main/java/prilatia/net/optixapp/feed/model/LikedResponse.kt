/*
 * Gson-mapped like state of one post: its id, the liked flag as an Int, and the like count.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LikedResponse(
    @field:Expose @SerializedName("post_id") val postId: Int,
    @field:Expose val liked: Int,
    @field:Expose @SerializedName("like_count") val likeCount: Int
)
