/*
 * Message post whose first attachment links to a website, adding a label derived from that link's
 * host.
 */
package prilatia.net.optixapp.feed.model

import android.net.Uri
import android.text.TextUtils

class WebsiteFeedItem(postId: Int, message: String, created: Long, attachments: List<FeedAttachment>, author: Person, liked: Int,
                      likeCount: Int, commentCount: Int, pinned: Int)
    : MessageFeedItem(postId, message, created, attachments, author, liked, likeCount, commentCount, pinned) {



    fun getWebsiteTitle(fallbackTitle: String) : String {
        if(!TextUtils.isEmpty(getUrl())) {
            val uri = Uri.parse(getUrl())
            // A URL without a host falls back to the given title
            val authority = uri.authority ?: return fallbackTitle
            val websiteTitle = authority.replaceFirst("www.", "")
            return websiteTitle.uppercase()
        } else {
            return fallbackTitle
        }
    }
}
