/*
 * Keeps values in memory in an LRU map capped at 100 entries and reads them back as an RxJava
 * Maybe, which completes without a value when the key is absent.
 */
package prilatia.net.optixapp.persistence

import android.util.LruCache
import io.reactivex.Maybe
import prilatia.net.optixapp.utilities.Optional

class MemoryCache {

    abstract class TimelyObject(private val timestamp: Long) {
        fun isValid(now: Long, timeout: Long): Boolean {
            // With timestamp 1000 and timeout 600, the object is valid at now 1500 (500 < 600) but
            // not at now 1600, where the difference equals the timeout.
            return now - timestamp < timeout
        }
    }

    private val cache: LruCache<String, Optional<Any>>

    init {
        cache = LruCache(100)
    }

    fun put(key: String, value: Any?) {
        cache.put(key, Optional.of(value))
    }

    operator fun <T> get(key: String): Maybe<T> {
        return Maybe.just(key)
                .map { k -> cache[k] ?: Optional.empty()}
                .filter { optionalValue -> optionalValue.isPresent() }
                .map { optionalValue -> optionalValue.getOrThrow() as T }
                .onErrorResumeNext(Maybe.never())
    }

    fun invalidate() {
        cache.evictAll()
    }

    fun remove(key: String) {
        cache.remove(key)
    }
}
