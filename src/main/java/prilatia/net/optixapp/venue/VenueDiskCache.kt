/*
 * Saves venue data, location lists, workspace lists and booking filters into a DiskCache under
 * fixed string keys, and reads them back as Flowables. Each save writes one key. Each get wraps
 * the cached value in Flowable.just, passes it through getIfPresent, and unwraps the list wrapper
 * where there is one. The selected location ID comes from PersistenceUtil rather than from the
 * cache.
 */
package prilatia.net.optixapp.venue

import io.reactivex.Flowable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.persistence.DiskCache
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.getIfPresent
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class VenueDiskCache(private val app: PrilatiaApplication, private val cache: DiskCache) :
        VenueLocalDataStore {

    /**
     * Lists are stored inside these wrapper classes so each get can pass one concrete class to
     * cache.get. The gets then read the list back out through entries.
     */
    data class VenueLocationsEntry(val entries: List<VenueLocation> = emptyList())
    data class WorkspacesEntry(val entries: List<Workspace> = emptyList())

    override fun saveVenue(venue: Venue) { cache.put("venue", venue) }

    override fun saveVenueLocations(locations: List<VenueLocation>) {
            cache.put("venue_locations", VenueLocationsEntry(locations)) }

    override fun saveWorkspaces(workspaces: List<Workspace>) {
            cache.put("venue_ws", WorkspacesEntry(workspaces)) }

    override fun saveAvailableWorkspaces(type: String, workspaces: List<Workspace>) {
            // The key embeds the type, so each type has its own entry and saving one type leaves
            // the others alone. For example, a type of "desk" is stored under "available_ws_desk".
            cache.put("available_ws_$type", WorkspacesEntry(workspaces)) }

    override fun getVenue(): Flowable<Venue> =
            Flowable.just(cache.get("venue", Venue::class.java))
                    .getIfPresent()

    override fun getVenueLocations(): Flowable<List<VenueLocation>> =
            Flowable.just(cache.get("venue_locations", VenueLocationsEntry::class.java))
                    .getIfPresent()
                    .map { it.entries }

    /**
     * Unlike the other gets, this reads from PersistenceUtil instead of the disk cache and does
     * not pass through getIfPresent.
     */
    override fun getSelectedLocationId(): Flowable<Int> =
            Flowable.just(PersistenceUtil.getSelectedVenueLocationId(app))

    override fun getWorkspaces(): Flowable<List<Workspace>> =
            Flowable.just(cache.get("venue_ws", WorkspacesEntry::class.java))
                    .getIfPresent()
                    .map { it.entries }

    override fun getAvailableWorkspaces(workspaceType: String) =
            Flowable.just(cache.get("available_ws_$workspaceType", WorkspacesEntry::class.java))
                    .getIfPresent()
                    .map { it.entries }

    override fun saveWorkspaceFilters(bookingType: String, filter: FilterSettings) {
            // Filters are keyed per booking type. This key must match the one built in
            // getWorkspaceFilters, or saved filters will not be found.
            cache.put("booking_filter_$bookingType", filter) }

    override fun getWorkspaceFilters(bookingType: String) =
            Flowable.just(cache.get("booking_filter_$bookingType", FilterSettings::class.java))
                    .getIfPresent()
}
