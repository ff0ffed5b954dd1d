package prilatia.net.optixapp.utilities.rx

import io.reactivex.Flowable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.venue.VenueManager

const val FILE_NAME_PREFIX = "asset_venue_logo_"

/**
 * Each venue is mapped through its own downloader and the results are merged, so emission order
 * may differ from the source order.
 */
fun Flowable<Venue>.downloadVenueLogoImage(app: PrilatiaApplication,
                                           venueManager: VenueManager): Flowable<Venue> =
    flatMap { VenueLogoDownloader(app, venueManager, it).downloadVenueLogoImage() }

// Last path segment of the url, without a .png/.jpg/.jpeg extension
fun createFileNameFromUrl(url: String): String =
    url.substring(url.lastIndexOf("/").inc(),
                  when {
                      url.endsWith(".png")
                              || url.endsWith(".jpg") -> url.lastIndexOf(".")
                      url.endsWith(".jpeg")           -> url.lastIndexOf(".")
                      else                            -> url.length
                  })
