/*
 * Stores objects as JSON strings in a size-bounded disk LRU cache kept in a "lrucache" subfolder
 * of the given directory. The cache is opened once, in the constructor. If opening fails, the
 * field stays null, and every later put or get returns false or an empty Optional instead of
 * throwing. put and get build the same lowercase key from the caller's key plus a class's simple
 * name, so a value can only be read back with the class it was written as.
 */
package prilatia.net.optixapp.persistence

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import java.io.IOException
import prilatia.net.optixapp.utilities.Optional
import timber.log.Timber

class DiskCache(directory: File) {
    private val gson: Gson = Gson()
    /**
     * Null when opening failed, so each method copies it to a local and checks it before use.
     */
    private val cache: DiskLruCache?

    init {
        var cache: DiskLruCache? = null
        try {
            val cacheDirector = File(directory, "lrucache")
            if (!cacheDirector.exists()) {
                cacheDirector.mkdirs()
            }
            // The 1 gives each entry a single value, always read and written at index 0; the last
            // argument caps the total stored bytes.
            cache = DiskLruCache.open(cacheDirector, 5080594, 1, CACHE_SIZE)
        } catch (e: IOException) {
            Timber.e(e, "App has failed to open and DiskLruCache on device.")
        }
        this.cache = cache
    }

    fun put(key: String, `object`: Any): Boolean {
        try {
            val cache = cache

            if (cache != null) {
                // For key "User" and an object of class Profile, this gives "user_profile".
                val cacheKey = "${key}_${`object`.javaClass.simpleName}".lowercase()
                // edit returns null while the entry is already being edited, which falls through
                // to the thrown IOException and a false result.
                val editor = cache.edit(cacheKey)
                editor?.let {
                    try {
                        val json = gson.toJson(`object`)
                        editor.set(0, json)
                        editor.commit()
                    } catch (e: IOException) {
                        // Releases the pending edit so the key can be edited again, then rethrows
                        // the failure.
                        editor.abortUnlessCommitted()
                        throw e
                    }
                    return true
                }
            }
            throw IOException("Cache is null.")
        } catch (e: IOException) {
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Unable to put data to cache under key: $key.")
        }

        return false
    }

    operator fun <T> get(key: String, classOf: Class<T>): Optional<T> {
        try {
            val usableCache = cache

            if (usableCache != null) {
                // Must match the key put built, so classOf has to be the stored object's exact
                // class.
                val cacheKey = "${key}_${classOf.simpleName}".lowercase()
                val snapshot: DiskLruCache.Snapshot? = usableCache.get(cacheKey)
                if (snapshot != null) {
                    val value = snapshot.getString(0) ?: throw IOException("No value present in cache.")
                    val typedObj: T = gson.fromJson(value, classOf)
                    return Optional.of(typedObj)
                }
            }
            throw IOException("Cache is null or not snapshot of that key is present.")
        } catch (e: IOException) {
        } catch (e: JsonParseException) {
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Unable to retrieve data to cache under key: $key.")
        }

        return Optional.empty()
    }

    @Throws(IOException::class)
    fun close(): Unit? = cache?.close()

    @Throws(IOException::class)
    fun emptyCache(): Unit? = cache?.flush()

    companion object {
        // 20 * 1024 * 1024 = 20971520 bytes; toLong on the last factor makes the whole product a
        // Long.
        const val CACHE_SIZE = 20 * 1024 * 1024.toLong()
    }
}
