/*
 * Wraps a possibly null value; of(null) and empty() give the same absent state, and getOrThrow
 * raises NoSuchElementException when the value is absent.
 */
package prilatia.net.optixapp.utilities

class Optional<T> private constructor(private val obj: T?) {
    @Throws(NoSuchElementException::class)
    fun getOrThrow(): T {
        return obj ?: throw NoSuchElementException("Value is not present.")
    }

    fun get(): T? = obj

    fun isPresent(): Boolean = obj != null

    fun ifPresent(func: (T) -> Unit) {
        // The local null check lets obj smart-cast to T.
        if(obj != null) func(obj)
    }

    companion object {
        @JvmStatic
        fun <T> empty(): Optional<T> {
            return Optional(null)
        }

        @JvmStatic
        fun <T> of(value: T?): Optional<T> {
            return Optional(value)
        }
    }
}
