/*
 * Represents one feed post parsed by Gson, with its id, text, attachments, author, and like,
 * comment and pin counters, and derives display strings from them. The attachment getters read
 * only the first attachment, and the avatar getter reads the author's circle image. Each falls
 * back to a placeholder or an empty string when that data is absent. The counters are vars so
 * callers can update them in place, and the bitmap fields let callers cache decoded images.
 */
package prilatia.net.optixapp.feed.model

import android.content.Context
import android.graphics.Bitmap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import prilatia.net.optixapp.utilities.AppUtil

open class MessageFeedItem(
    @SerializedName("post_id") @Expose val postId: Int,
    @Expose val message: String,
    created: Long,
    @Expose val attachments: List<FeedAttachment>,
    @Expose val author: Person,
    @Expose var liked: Int,
    @SerializedName("like_count") @Expose var likeCount: Int,
    @SerializedName("comment_count") @Expose var commentCount: Int,
    @SerializedName("pinned") @Expose var pinned: Int
) : FeedItem(created) {

    companion object {
        /**
         * liked holds UNLIKED or LIKED.
         */
        const val UNLIKED = 0
        const val LIKED = 1

        /**
         * Post kind numbers; nothing in this class reads them.
         */
        const val TYPE_MESSAGE = 0
        const val TYPE_WEBSITE = 1
        const val TYPE_ARTICLE = 2
        const val TYPE_EVENT = 3
        const val TYPE_IMAGE = 4

    }

    // Used for caching
    var imageBitmap: Bitmap? = null

    var avatarBitmap: Bitmap? = null

    /**
     * A pinned post gets " • Pinned" appended to AppUtil's relative time.
     */
    fun getTimeReadable(context: Context): String {
        return if(isPinned()) {
            AppUtil.getTimeDifference(context, created) + " • Pinned"
        } else {
            AppUtil.getTimeDifference(context, created)
        }
    }

    fun getTitle() : String {
        // An empty attachment list or a null title gives the placeholder.
        return attachments.getOrNull(0)?.title ?: "Empty title"
    }

    fun getDescription() : String {
        return attachments.getOrNull(0)?.description ?: "Empty title"
    }

    fun getImageUrl() : String {
        return attachments.getOrNull(0)?.image?.url ?: ""
    }

    fun getUrl() : String{
        return attachments.getOrNull(0)?.url ?: ""
    }

    fun getAvatarUrl() : String {
        return author.images.circle ?: ""
    }

    /**
     * Only 1 counts as pinned; 0 or any other number does not.
     */
    fun isPinned() : Boolean {
        return pinned == 1
    }
}
