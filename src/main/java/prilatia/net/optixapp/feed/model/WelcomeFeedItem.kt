/*
 * Extra feed item with an article id and an optional image, both read from Android-specific JSON
 * keys.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WelcomeFeedItem (
    created: Long,
    @SerializedName("zendesk_article_android") @Expose val zendeskArticleID: Long,
    @SerializedName("image_android") @Expose val image: String?
): ExtraFeedItem(created)
