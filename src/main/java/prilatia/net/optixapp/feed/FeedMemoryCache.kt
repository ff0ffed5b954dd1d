/*
 * Keeps feed lists in a shared MemoryCache under text keys built from the request values, and
 * stamps each entry with the time source's current millis when it is stored. On read, each entry
 * goes through its validity check with a five-minute window before its items are returned.
 */
package prilatia.net.optixapp.feed

import io.reactivex.Maybe
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

class FeedMemoryCache(
    private val cache: MemoryCache,
    private val timeSource: TimeSource
) : FeedLocalStorage {

    override fun getFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int): Maybe<List<FeedItem>> {
        // A null lastItemTimestamp becomes the text null, so location 3 with limit 20 gives
        // feed_3_null_20. putFeeds must build the same string for a read to find the entry.
        val key = "feed_${locationId}_${lastItemTimestamp}_$limit"

        // An entry that fails the check turns into an empty Maybe, so callers see the same result
        // as a miss.
        return cache.get<InMemoryFeed>(key)
            .filter { it.isValid(now, FIVE_MINUTES) }
            .map { it.items }
    }

    override fun putFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int, items: List<FeedItem>) {
        val key = "feed_${locationId}_${lastItemTimestamp}_$limit"
        val feed = InMemoryFeed(items, now)
        cache.put(key, feed)
    }

    override fun getCachedFeeds(locationId: Int): Maybe<List<FeedItem>> {
        val key = "cached_feed_$locationId"

        return cache.get<InMemoryFeed>(key)
            .filter { it.isValid(now, FIVE_MINUTES) }
            .map { it.items }
    }

    override fun putCachedFeeds(locationId: Int, items: List<FeedItem>) {
        val key = "cached_feed_$locationId"
        val feed = InMemoryFeed(items, now)
        cache.put(key, feed)
    }

    override fun clearCache() {
        cache.invalidate()
    }

    /**
     * This is a getter, so every read and write reads the clock again.
     */
    private val now get() = timeSource.currentTimeMillis()

    data class InMemoryFeed(
        val items: List<FeedItem>,
        val timestamp: Long
    ) : MemoryCache.TimelyObject(timestamp)

    companion object {
        private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
    }
}
