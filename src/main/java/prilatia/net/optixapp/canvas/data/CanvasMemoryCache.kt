/*
 * Keeps the canvas list in a shared memory cache under one fixed key. Each write stamps the list
 * with the current time, and reads drop the entry unless isValid accepts that stamp against the
 * current time and a thirty-day window.
 */
package prilatia.net.optixapp.canvas.data

import io.reactivex.Maybe
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

class CanvasMemoryCache(private val cache: MemoryCache, private val timeSource: TimeSource) {
    private val now: Long get() = timeSource.currentTimeMillis()

    /**
     * Gives an empty Maybe when nothing is stored under the key or the entry fails the validity
     * check. The current time is read on each call.
     */
    fun getCanvases(): Maybe<List<CanvasInfoQuery.AppCanvase>> {
        return cache.get<InMemoryCanvases>(CANVASES_KEY).filter {
            it.isValid(now, ONE_MONTH)
        }.map {
            it.canvases
        }
    }
    fun putCanvases(canvases: List<CanvasInfoQuery.AppCanvase>) {
        // The write time is recorded so that later reads can judge whether the entry is stale.
        val inMemoryCanvases = InMemoryCanvases(canvases, now)
        cache.put(CANVASES_KEY, inMemoryCanvases)
    }

    data class InMemoryCanvases(
            val canvases: List<CanvasInfoQuery.AppCanvase>,
            val timestamp: Long
    ) : MemoryCache.TimelyObject(timestamp)

    companion object {
        private const val CANVASES_KEY = "canvases_list"
        private val ONE_MONTH = TimeUnit.DAYS.toMillis(30)
    }
}
