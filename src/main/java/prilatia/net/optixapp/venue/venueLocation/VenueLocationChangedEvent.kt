/*
 * Event carrying a venue location id, with equality based on that id.
 */
package prilatia.net.optixapp.venue.venueLocation

data class VenueLocationChangedEvent(val locationId: Int)
