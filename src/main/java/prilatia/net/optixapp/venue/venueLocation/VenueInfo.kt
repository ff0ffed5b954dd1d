/*
 * Pairs an optional, replaceable venue with its list of venue locations.
 */
package prilatia.net.optixapp.venue.venueLocation

import prilatia.net.optixapp.dataModels.Venue

class VenueInfo(var venues :Venue? = null, val locations: List<VenueLocation> )
