/*
 * Feed item with venue locations, the selected one if any, and a check-in that starts null and can
 * be set later.
 */
package prilatia.net.optixapp.feed.model

import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class VenueInfoFeedItem (
    val venueLocations: List<VenueLocation>,
    val selectedLocation: VenueLocation?,
    var checkIn: CheckIn? = null
) : FeedItem()
