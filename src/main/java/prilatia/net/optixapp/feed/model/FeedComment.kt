/*
 * Holds one comment on a feed post, read from JSON by Gson with the snake_case ids mapped through
 * SerializedName. Parcelize generates its Parcelable code, including the creator that lint would
 * otherwise flag as missing.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import prilatia.net.optixapp.utilities.AppUtil

@SuppressLint("ParcelCreator")
@Parcelize
data class FeedComment(
        @Expose @SerializedName("comment_id") val commentId: Int,
        @Expose @SerializedName("post_id") val postId: Int,
        @Expose @SerializedName("user_id") val userId: Int,
        @Expose val message: String,
        @Expose val created: Long,
        @Expose val user: Person?

) : Parcelable {
        fun getTimeReadable(context: Context): String {
                return AppUtil.getTimeDifference(context, created)
        }

        /**
         * Null when the comment has no user.
         */
        fun avatarImageUrl(): String? = user?.images?.circle
}
