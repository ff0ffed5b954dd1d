/*
 * Gson wrapper that maps the JSON "users" array onto a list of LikedUser.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LikedUserResponse(@field:Expose @SerializedName("users") val likedUsers: List<LikedUser>)
