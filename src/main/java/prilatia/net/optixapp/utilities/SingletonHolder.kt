/*
 * Creates a single instance lazily from a creator that takes an argument, using double-checked
 * locking on the holder.
 */
package prilatia.net.optixapp.utilities

@Suppress("UNCHECKED_CAST")
open class SingletonHolder<out T: Any, in A> (creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if(i != null) return i

        return synchronized(this) {
            val i2 = instance
            if(i2 != null) i2
            else {
                // Later calls ignore arg, and the creator is released after its one run.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
