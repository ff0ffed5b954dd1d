/*
 * Holds a network's id, its name and its venue infos.
 */
package prilatia.net.optixapp.venue.venueLocation

class VenueNetwork(val networkId: Int, val name: String, val venueInfos: List<VenueInfo>)
