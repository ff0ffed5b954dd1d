package prilatia.net.optixapp.feed.model

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import timber.log.Timber

/**
 * Never throws on bad input: anything unreadable becomes the shared empty item.
 */
class FeedItemDeserializer : JsonDeserializer<FeedItem> {
    val empty: FeedItem = EmptyFeedItem()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FeedItem {
        return try {
            if (json?.asJsonObject == null) return empty

            val jsonObject = json.asJsonObject

            val attachments = jsonObject.get("attachments")?.asJsonArray ?: JsonArray()
            // Only the first attachment decides the post type; with no attachments the post type
            // is empty.
            val attachment: JsonObject? = if (attachments.size() > 0) attachments[0].asJsonObject else null

            // Determines feed type and post type
            val feedType = jsonObject.get("type")?.asString ?: ""
            val postType = attachment?.get("type")?.asString ?: ""

            // An entry that fails to read or deserialize is logged and replaced by the empty item,
            // so one bad entry does not fail the whole feed.
            parseFeedItem(json, context, feedType, postType)
        } catch (e: Exception) {
            Timber.e(e, "Corrupted feed item. Skipping.")
            empty
        }
    }

    private fun parseFeedItem(json: JsonElement, context: JsonDeserializationContext?, feedType: String?, postType: String?): FeedItem {
        // The welcome, explore and profile cards come as feed types of their own; any other feed
        // type yields the empty item.
        return when (feedType) {
            "post" -> parseFeedPost(json, context, postType)
            FeedAttachment.TYPE_WELCOME -> context?.deserialize(json, WelcomeFeedItem::class.java) ?: empty
            FeedAttachment.TYPE_EXPLORE -> context?.deserialize(json, ExploreFeedItem::class.java) ?: empty
            FeedAttachment.TYPE_PROFILE -> context?.deserialize(json, ProfileFeedItem::class.java) ?: empty
            else -> empty
        }
    }

    private fun parseFeedPost(json: JsonElement, context: JsonDeserializationContext?, postType: String?): FeedItem {
        // An unknown or empty post type falls back to a message item.
        return when (postType) {
            "article" -> context?.deserialize(json, ArticleFeedItem::class.java) ?: empty
            "event" -> context?.deserialize(json, EventFeedItem::class.java) ?: empty
            "website" -> context?.deserialize(json, WebsiteFeedItem::class.java) ?: empty
            "image" -> context?.deserialize(json, ImageFeedItem::class.java) ?: empty
            else -> context?.deserialize(json, MessageFeedItem::class.java) ?: empty
        }
    }
}
