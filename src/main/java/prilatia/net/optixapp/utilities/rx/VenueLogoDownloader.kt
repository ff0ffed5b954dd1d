/*
 * Downloads a venue's logo image and records where it was stored, always handing the venue back.
 * The URL comes from the app config when that converts to an HTTP URL, otherwise from the venue's
 * own logo field. The download is skipped when a logo directory is set and a file with the derived
 * name already exists. Errors and skips both end with the venue emitted on the main thread, so
 * callers can chain this without handling failures.
 */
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

    fun downloadVenueLogoImage(): Flowable<Venue> =
            Flowable.just(venue)
                    .subscribeOn(Schedulers.newThread())
                    .map { it.appConfig?.logoUrl.asHttpUrl() ?: it.logoImageUrl.asHttpUrl() ?: throw IllegalArgumentException() }
                    .filter { it.isHttpUrl() }
                    .filter { venueManager.getVenueLogoImageDirectoryUri() == Uri.EMPTY || missingFile("asset_venue_logo_${it.createFileNameFromUrl()}") }
                    .flatMap { downloadFile(url = it, fileName = "asset_venue_logo_${it.createFileNameFromUrl()}", resizedWidthInPx = 640) }
                    .doOnNext { venueManager.setVenueLogoImageDirectoryUri(it) }
                    .map { venue }
                    .onErrorReturn { venue }
                    .defaultIfEmpty(venue)
                    .observeOn(AndroidSchedulers.mainThread())

}

// Local file name derived from the last path segment of the URL
fun String.createFileNameFromUrl(): String = substringAfterLast('/')

/**
 * The same prefix the downloader spells out inline when naming files.
 */
const val FILE_NAME_PREFIX = "asset_venue_logo_"

/**
 * flatMap lets downloads for several venues overlap, so results can arrive in a different order
 * than the venues came in.
 */
fun Flowable<Venue>.downloadVenueLogoImage(app: PrilatiaApplication,
                                           venueManager: VenueManager): Flowable<Venue> =
    flatMap { VenueLogoDownloader(app, venueManager, it).downloadVenueLogoImage() }

// Last path segment of the url, without a .png/.jpg/.jpeg extension
@JvmName("createFileNameFromUrlWithoutExtension")
fun createFileNameFromUrl(url: String): String =
    url.substring(url.lastIndexOf("/").inc(),
                  when {
                      url.endsWith(".png")
                              || url.endsWith(".jpg") -> url.lastIndexOf(".")
                      url.endsWith(".jpeg")           -> url.lastIndexOf(".")
                      else                            -> url.length
                  })
