package prilatia.net.optixapp.utilities.rx

import android.net.Uri
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.utilities.asHttpUrl
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.venue.VenueManager

class VenueLogoDownloader(
        app: PrilatiaApplication,
        private val venueManager: VenueManager,
        private val venue: Venue
) : ImageDownloader(app) {

    /**
     * Always emits the venue exactly once, on the main thread, whether the download succeeds,
     * fails or is skipped.
     */
    fun downloadVenueLogoImage(): Flowable<Venue> =
            Flowable.just(venue)
                    .subscribeOn(Schedulers.newThread())
                    .map { it.appConfig?.logoUrl.asHttpUrl() ?: it.logoImageUrl.asHttpUrl() ?: throw IllegalArgumentException() }
                    .filter { it.isHttpUrl() }
                    .filter { venueManager.getVenueLogoImageDirectoryUri() == Uri.EMPTY || missingFile("asset_venue_logo_${it.createFileNameFromUrl()}") }
                    .flatMap { downloadFile(url = it, fileName = "asset_venue_logo_${it.createFileNameFromUrl()}", minSize = 640) }
                    .doOnNext { venueManager.setVenueLogoImageDirectoryUri(it) }
                    .map { venue }
                    .onErrorReturn { venue }
                    .defaultIfEmpty(venue)
                    .observeOn(AndroidSchedulers.mainThread())

}

// Local file name derived from the last path segment of the URL
fun String.createFileNameFromUrl(): String = substringAfterLast('/')
