/*
 * Turns a numeric view type into a new delegate, paired with that same type, so the result can go
 * straight to AdapterDelegatesManager.addDelegate. All delegates share the same feed model and
 * context, and some also receive userId.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import prilatia.net.optixapp.feed.model.FeedAdapterModel

class AdapterDelegateFactory(private val context: Context,
                             private val userId: Int,
                             private val feed: FeedAdapterModel) {

    /**
     * Each call builds a new delegate, and the pair's key always equals the argument; for example,
     * create(996) gives (996, DateFeedItemDelegate). Registering the same type twice makes
     * addDelegate throw, and any type outside the listed cases throws
     * UnsupportedOperationException.
     */
    fun create(viewType: Int): Pair<Int, FeedAdapterDelegate> {
        return when (viewType) {

            1 -> Pair(1, VenueInfoDelegate(feed, context))
            2 -> Pair(2, EventFeedItemDelegate(feed, context, userId))
            3 -> Pair(3, ArticleFeedItemDelegate(feed, context, userId))
            4 -> Pair(4, WebsiteFeedItemDelegate(feed, context, userId))
            5 -> Pair(5, MessageFeedItemDelegate(feed, context, userId))
            6 -> Pair(6, WelcomeFeedItemDelegate(feed, context))
            7 -> Pair(7, ProfileFeedItemDelegate(feed, context))
            8 -> Pair(8, ExploreFeedItemDelegate(feed, context))
            9 -> Pair(9, BookingFeedItemDelegate(feed, context))
            10 -> Pair(10, ImageFeedItemDelegate(feed, context, userId))
            996 -> Pair(996, DateFeedItemDelegate(feed, context))
            1000 -> Pair(1000, CreatePostFeedItemDelegate(feed, context))
            997 -> Pair(997, FooterFeedItemDelegate(feed, context))
            999 -> Pair(999, LoadingFeedItemDelegate(feed, context))
            else -> throw UnsupportedOperationException("Unsupported delegate.")
        }
    }
}
