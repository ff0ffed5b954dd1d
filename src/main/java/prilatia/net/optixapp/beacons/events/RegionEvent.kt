/*
 * Records one beacon region entry or exit with its timestamp in epoch seconds.
 */
package prilatia.net.optixapp.beacons.events

class RegionEvent(
        val inRegion: Boolean,
        val timestamp: Int
)
