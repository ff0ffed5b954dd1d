/*
 * Keeps homepage groups in a shared MemoryCache under a key built per location, for example
 * "homepage_groups_12". Each entry is stamped with the TimeSource clock when stored. On read, the
 * entry passes through isValid with a one-minute timeout (60000 ms), and an entry that fails the
 * check makes the Maybe complete empty instead of emitting.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

/**
 * In-memory storage for homepage groups, kept per location.
 */
class HomepageMemoryCache(
        private val cache: MemoryCache,
        private val timeSource: TimeSource) : HomepageLocalStorage {

    /**
     * Both writes and validity checks read time from the injected TimeSource, so timestamps and
     * comparisons share one clock.
     */
    private fun getNow(): Long = timeSource.currentTimeMillis()

    override fun getGroups(locationId: Int): Maybe<List<Group>> =
            cache
                    .get<InMemoryHomepageGroups>("homepage_groups_$locationId")
                    .filter { it.isValid(now = getNow(), timeout = ONE_MINUTES) }
                    .map { it.groups }

    override fun putGroups(locationId: Int, groups: List<Group>) {
        cache.put(
                key = "homepage_groups_$locationId",
                value = InMemoryHomepageGroups(groups, getNow()))
    }

    /**
     * Wraps the group list with its store time, which is also passed to TimelyObject for the
     * validity check.
     */
    data class InMemoryHomepageGroups(
            val groups: List<Group>,
            val timestamp: Long) : MemoryCache.TimelyObject(timestamp)

    companion object {
        private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
        private val ONE_MINUTES = TimeUnit.MINUTES.toMillis(1)
    }
}
