/*
 * Builds a measurement that pairs the device's last known location with the most recently stored
 * ranging event. The ranging event is pushed in from outside through the setter and kept in a
 * volatile field. The location is pulled on demand from the location provider and kept only if it
 * is recent and looks like a real fix. createMeasurements zips both sources into one Measurements
 * through Measurements.create.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.content.Context
import android.location.Location

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.beacons.events.RangingEvent
import prilatia.net.optixapp.beacons.model.Measurements
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxLocationProvider

/**
 * We want to measure the last known location + the last ranging event.
 * Here is the place to store the last ranging event and retrieve the last known location from the [RxLocationProvider].
 */
class MeasurementsStorage @Inject constructor(
    private val context: Context,
    private val timeSrc: TimeSource,
    private val locationProvider: RxLocationProvider
) {

    /**
     * Maximum age of a usable location, one hour, which is 3,600,000,000,000 nanoseconds on the
     * elapsed-realtime clock.
     */
    private val LAST_LOCATION_TIMEOUT = TimeUnit.HOURS.toNanos(1)

    /**
     * Volatile so that a value written from the monitoring subscription's thread is seen by
     * whichever thread builds the next measurement.
     */
    @Volatile
    private var lastRanging: RangingEvent? = null

    fun setLastKnownRangingEvent(lastKnownRangingEvent: RangingEvent?) {
        lastRanging = lastKnownRangingEvent
    }

    fun getLastRanging(): RangingEvent? =
        lastRanging

    private fun isValidForMeasuring(location: Location): Boolean {
        val timeNow = timeSrc.elapsedNanos()
        // A fix must be strictly in the past and under an hour old. For example, one taken 30
        // minutes ago passes, while one taken 2 hours ago, or stamped after now, fails.
        val isValid = timeNow > location.elapsedRealtimeNanos &&
                timeNow - location.elapsedRealtimeNanos < LAST_LOCATION_TIMEOUT

        // A zero latitude, longitude or accuracy is treated as an unusable fix.
        return location.latitude != 0.0 && location.longitude != 0.0
                && location.accuracy != 0f && isValid
    }

    fun getLastKnownLocation(): Single<Optional<Location>> {
        // Keeps the first emission that holds a valid location. It falls back to an empty Optional
        // when nothing valid arrives before completion, and any error also becomes an empty
        // Optional, so callers never get an error from this chain.
        return locationProvider.getLastKnownLocation()
                .map(Optional.Companion::of)
                .filter { location -> location.get()?.let(this::isValidForMeasuring)
                    ?: false }
                .first(Optional.empty<Location>())
                .onErrorReturn { e -> Optional.empty<Location>() }
    }

    private fun getLastRangingEvent(): Single<Optional<RangingEvent>> {
        // Single.just reads lastRanging right away, so the measurement uses the event stored at
        // the moment createMeasurements is called.
        return Single.just(Optional.of(lastRanging))
    }

    fun createMeasurements(): Single<Measurements> {
        val locationObservable = getLastKnownLocation()
        val rangingObservable = getLastRangingEvent()

        // The ranging Single emits at once, so the zipped result is ready when the location lookup
        // finishes.
        return Single.zip<Optional<Location>, Optional<RangingEvent>, Measurements>(
            locationObservable, rangingObservable,
            BiFunction { location: Optional<Location>, rangingEvent: Optional<RangingEvent> ->
                Measurements.create(context, location, rangingEvent)
            })
    }
}
