/*
 * Turns feed interactions into Analytics.trackEvent calls, using names from Events and parameter
 * keys from Params. Click and like events carry the item's type as a short label. The other
 * handlers send only the event name. The class holds no state besides the Analytics instance it is
 * given.
 */
package prilatia.net.optixapp.utilities.analytics

import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.model.WelcomeFeedItem

class FeedItemEventTracker(private val analytics: Analytics) {
  /**
   * Maps a feed item's runtime class to a label by simple name, so a MessageFeedItem becomes
   * "message". Classes not listed, including subclasses of listed ones, are reported under their
   * own simple name.
   */
  private fun feedItemTypeAnalyticsTitle(feedItem: FeedItem): String {
    var classSimpleName = feedItem.javaClass.simpleName

    if (classSimpleName == MessageFeedItem::class.java.simpleName) {
      classSimpleName = "message"
    } else if (classSimpleName == WebsiteFeedItem::class.java.simpleName) {
      classSimpleName = "website_link"
    } else if (classSimpleName == ArticleFeedItem::class.java.simpleName) {
      classSimpleName = "article"
    } else if (classSimpleName == EventFeedItem::class.java.simpleName) {
      classSimpleName = "event"
    } else if (classSimpleName == WelcomeFeedItem::class.java.simpleName) {
      classSimpleName = "welcome_message"
    } else if (classSimpleName == ProfileFeedItem::class.java.simpleName) {
      classSimpleName = "complete_profile"
    } else if (classSimpleName == ExploreFeedItem::class.java.simpleName) {
      classSimpleName = "explore_space"
    } else if (classSimpleName == BookingFeedItem::class.java.simpleName) {
      classSimpleName = "upcoming_booking"
    }

    return classSimpleName
  }

  /**
   * The map has a single entry, so both providers receive one feed_item_type attribute.
   */
  fun onFeedItemClicked(item: FeedItem) {
    analytics.trackEvent(
        Events.FEED_ITEM_CLICKED,
        hashMapOf(
            Params.FEED_ITEM_TYPE to feedItemTypeAnalyticsTitle(item)
        )
    )
  }

  fun onFeedItemLiked(item: FeedItem) {
    analytics.trackEvent(
        Events.FEED_ITEM_LIKED,
        hashMapOf(
            Params.FEED_ITEM_TYPE to feedItemTypeAnalyticsTitle(item)
        )
    )
  }

  /**
   * Sends the boolean as the text "true" or "false" under the feed item type key.
   */
  fun onFeedDetailOpened(simpleAnimation: Boolean) {
    analytics.trackEvent(
        Events.FEED_DETAIL_OPENED,
        hashMapOf(
            Params.FEED_ITEM_TYPE to simpleAnimation.toString()
        )
    )
  }

  /**
   * This and the following events carry no parameters, so Firebase receives a null bundle and
   * Answers an event with no attributes.
   */
  fun onFeedItemPostCreated() {
    analytics.trackEvent(Events.FEED_ITEM_POST_CREATED)
  }

  fun onFeedItemCommentCreated() {
    analytics.trackEvent(Events.FEED_ITEM_COMMENT_CREATED)
  }

  fun onFeedItemCommentDeleted() {
    analytics.trackEvent(Events.FEED_ITEM_COMMENT_DELETED)
  }

  fun onFeedItemDeleted() {
    analytics.trackEvent(Events.FEED_ITEM_DELETED)
  }

  fun onFeedItemUserClicked() {
    analytics.trackEvent(Events.FEED_ITEM_USER_CLICKED)
  }
}
