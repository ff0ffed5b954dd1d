/*
 * Fetches map images for venue locations that have neither a bundled drawable nor a saved file but
 * do have a map URL, then emits the unchanged location list once all downloads end.
 */
package prilatia.net.optixapp.utilities.rx

import android.net.Uri
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class LocationMapDownloader(
        app: PrilatiaApplication,
        private val locations: List<VenueLocation>
): ImageDownloader(app) {

    private val fileNamePrefix = "asset_graphic_timeline_map_loc_"

    fun downloadMissingMaps(): Flowable<List<VenueLocation>> {
        // Work starts on a new thread; the result is observed on the main thread.
        return Flowable.just(locations).subscribeOn(Schedulers.newThread())
                .flatMapIterable { it }
                .filter { missingDrawable(fileNamePrefix + it.locationId) }
                .filter { missingFile(fileNamePrefix + it.locationId) }
                .filter { !it.locationMapUrl.isNullOrEmpty() }
                .flatMap<Uri> { downloadFile(it.locationMapUrl, fileNamePrefix + it.locationId) }
                .toList().toFlowable()
                .map { locations }
                .observeOn(AndroidSchedulers.mainThread())
    }
}
