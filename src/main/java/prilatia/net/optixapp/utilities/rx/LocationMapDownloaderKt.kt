/*
 * Chains a map download onto each emitted location list, re-emitting that list once its missing
 * maps are fetched.
 */
@file:JvmName("LocationMapDownloaderKt")

package prilatia.net.optixapp.utilities.rx

import io.reactivex.Flowable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

fun Flowable<List<VenueLocation>>.withMissingVenueMaps(app: PrilatiaApplication): Flowable<List<VenueLocation>> {
    return flatMap {
        LocationMapDownloader(app, it).downloadMissingMaps()
    }
}
