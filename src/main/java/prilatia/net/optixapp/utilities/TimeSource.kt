package prilatia.net.optixapp.utilities

import android.os.SystemClock

/**
 * The one source of the current time, so that caches and booking checks can be given another
 * clock. Seconds are Unix seconds as Int, the unit of BookingInfo's check-in/out times.
 */
open class TimeSource {

    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    open fun currentTimeSeconds(): Int = (System.currentTimeMillis() / 1000).toInt()

    /**
     * Time since boot, the same clock as Location.elapsedRealtimeNanos.
     */
    open fun elapsedNanos(): Long = SystemClock.elapsedRealtimeNanos()
}
