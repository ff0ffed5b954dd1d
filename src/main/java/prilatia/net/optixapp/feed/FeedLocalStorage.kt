package prilatia.net.optixapp.feed

import io.reactivex.Maybe
import prilatia.net.optixapp.feed.model.FeedItem

/**
 * Keeps feed lists per location: one cached list, plus pages keyed by the last item's timestamp
 * and a limit. A Maybe read can finish with no value.
 */
interface FeedLocalStorage {

    fun getCachedFeeds(locationId: Int): Maybe<List<FeedItem>>

    fun putCachedFeeds(locationId: Int, items: List<FeedItem>)

    fun getFeeds(locationId: Int,
                 lastItemTimestamp: Long?,
                 limit: Int): Maybe<List<FeedItem>>

    fun putFeeds(locationId: Int,
                 lastItemTimestamp: Long?,
                 limit: Int,
                 items: List<FeedItem>)

    fun clearCache()
}
