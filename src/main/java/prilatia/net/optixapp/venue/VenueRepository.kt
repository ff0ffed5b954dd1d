/*
 * Loads and caches a venue's data for the rest of the app: the venue itself, its workspaces,
 * locations, workspace filters, canvases and homepage groups. Most reads follow one pattern. An
 * in-memory store is tried first, then a disk store, then the remote API, and
 * Flowable.concat(...).take(1) returns the first source that emits. Each later source writes what
 * it fetched back into the earlier ones. Passing invalidateCache goes straight to the server but
 * still refreshes both caches, while the selected location id comes from the disk store and keys
 * location, homepage and filter lookups.
 */
package prilatia.net.optixapp.venue

import android.util.Log
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.io.File
import retrofit2.Retrofit
import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.beacons.BeaconsMachine
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.homepage.data.HomepageGQL
import prilatia.net.optixapp.homepage.data.HomepageLocalStorage
import prilatia.net.optixapp.homepage.data.HomepageMemoryCache
import prilatia.net.optixapp.homepage.data.HomepageRemoteStorage
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.persistence.DiskCache
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.downloadVenueLogoImage
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.feedback.Issue
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueLocationChangedEvent
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

/**
 * The AuthManager, Retrofit, MemoryCache and DiskCache parameters are not kept as properties; they
 * are only passed to the remote and cache helpers built below.
 */
class VenueRepository(private val app: PrilatiaApplication,
                      private val venueManager: VenueManager,
                      authManager: AuthManager,
                      retrofit: Retrofit,
                      val apollo: ApolloClient,
                      memoryCache: MemoryCache,
                      diskCache: DiskCache,
                      val canvasMemoryCache: CanvasMemoryCache) {

    private val timeSource = TimeSource()

    /**
     * Remote source for the venue, workspace, location, filter, issue and venue-list calls;
     * canvases go through Apollo directly and homepage groups through HomepageGQL instead.
     */
    private val venueApi: VenueRemoteDataStore = VenueAPI(app, retrofit, venueManager, authManager)
    private val homepageGQL: HomepageRemoteStorage = HomepageGQL(apollo, canvasMemoryCache, app, authManager, retrofit)

    private val homepageCache: HomepageLocalStorage = HomepageMemoryCache(memoryCache, timeSource)

    /**
     * Both stores share the VenueLocalDataStore type; the in-memory one is checked first and is
     * refilled by disk or server reads, and the disk one also supplies selectedLocationId.
     */
    private val venueDiskCache: VenueLocalDataStore = VenueDiskCache(app, diskCache)
    private val venueInMemoryCache: VenueLocalDataStore = VenueInMemoryCache(app)

    /**
     * This is a getter, so every access asks the disk store again; the callers below use only its
     * first value.
     */
    val selectedLocationId: Flowable<Int>
        get() = venueDiskCache.selectedLocationId

    fun getVenueId() = venueManager.getVenueId()
    fun setVenueId(id: Int) = venueManager.setVenueId(id)
    fun isOptixShowcase() = venueManager.isOptixShowcase()
    fun isOptixContainer() = venueManager.isOptixContainer()
    fun isNetwork() = venueManager.isNetwork()
    /**
     * getIsNetwork calls this with each value the API returns, before it decides whether to
     * replace the venue id.
     */
    fun setNetwork(isNetwork: Boolean) {
        venueManager.setNetwork(isNetwork)
    }

    fun isVenueSelected() = venueManager.isVenueSelected()

    /**
     * Called once per workspace list in getFullVenueInfo; with the feature on, the workspaces are
     * handed to BeaconsMachine to set regions for this venue, otherwise beacon handling is shut
     * down.
     */
    private fun toggleBeacons(workspaces: List<Workspace>) {
        // enable beacons if venue subscribed to beacons feature
        if (Features.with(app).hasFeature("feature.beacons")) {
            BeaconsMachine.setRegionForVenue(app, workspaces)
        } else {
            BeaconsMachine.shutdown(app)
        }
    }

    /**
     * invalidateCache reaches the venue, workspace and location fetches, so true refetches all
     * three from the server; the canvas query has no cache and runs on every call.
     */
    fun getFullVenueInfo(invalidateCache: Boolean): Flowable<List<VenueLocation>> {
        // Steps run in order: venue, logo, workspaces, beacons, canvases, locations. Each flatMap
        // runs once per upstream emission, and the cache-first sources emit at most once.
        return getVenue(invalidateCache)
                .downloadVenueLogoImage(app, venueManager)
                .flatMap { getWorkspaces(invalidateCache) }
                .map { workspaces ->
                    toggleBeacons(workspaces)
                }
                // The canvases are stored for canvas commands; a failed canvas query does not
                // stop the venue load.
                .flatMap { getCanvasInfo(venueManager.getVenueId()).onErrorReturnItem(false).toFlowable() }
                .flatMap { getLocations(invalidateCache) }
    }

    /**
     * Builds the canvas query from the venue id, stores whatever canvases come back and emits
     * true; a response with no data stores an empty list. Single.fromObservable errors if the
     * Apollo observable emits no response or more than one.
     */
    private fun getCanvasInfo(venueId: Int): Single<Boolean> {
        val canvasInfoQuery = CanvasInfoQuery.builder().organization_id(venueId.toString()).build()

        return Single.fromObservable(Rx2Apollo.from(apollo.query(canvasInfoQuery)).map { response ->
            val canvases = response.data()?.appCanvases() ?: emptyList()
            canvasMemoryCache.putCanvases(canvases)
            true
        })
    }

    /**
     * Example with invalidateCache false: if memory holds a venue it is returned and neither disk
     * nor server is subscribed; if memory completes empty but disk has one, it is copied into
     * memory; only when both complete empty does the server call run, and its result is written to
     * disk and memory.
     */
    fun getVenue(invalidateCache: Boolean): Flowable<Venue> {
        val in_memory = venueInMemoryCache.venue
        val on_disk = venueDiskCache
                                .venue
                                .doOnNext { venue ->
                                    venueInMemoryCache.saveVenue(venue)
                                }
        val on_server = venueApi
                                .getVenue(venueManager.getVenueId())
                                .toFlowable()
                                .doOnNext {
                                    venue ->
                                            venueDiskCache.saveVenue(venue)
                                            venueInMemoryCache.saveVenue(venue)
                                }

        // concat subscribes to each source only after the previous one completes, and take(1)
        // cancels the rest after the first item, so an error from a cache source ends the stream
        // instead of falling through to the server.
        val sourceFlowable =
                if (invalidateCache) {
                    on_server
                } else {
                    Flowable.concat(in_memory, on_disk, on_server).take(1)
                }

        return sourceFlowable.withDefaultThreading()
    }

    /**
     * Each server value is stored through setNetwork first and then emitted unchanged.
     */
    fun getIsNetwork(): Flowable<Boolean> {
        return venueApi
                .getIsNetwork()
                .toFlowable()
                .map { isNetwork ->
                    setNetwork(isNetwork)
                    // When the API reports no network and isOptixContainer() is false, the stored
                    // venue id is replaced with 20516 before the value is emitted.
                    if (!isNetwork && !isOptixContainer()) {
                        setVenueId(20516)
                    }
                    isNetwork
                }
    }

    /**
     * Same memory, disk, server order as getVenue, applied to the workspace list; getLocations and
     * getWorkspaceById call it with false, so they reuse cached workspaces even when a
     * getLocations caller asks to invalidate.
     */
    fun getWorkspaces(invalidateCache: Boolean): Flowable<List<Workspace>> {
        val in_memory = venueInMemoryCache.workspaces
        val on_disk = venueDiskCache
                            .workspaces
                            .doOnNext { workspaces ->
                                venueInMemoryCache.saveWorkspaces(workspaces)
                            }
        val on_server = venueApi
                            .getWorkspaces()
                            .toFlowable()
                            .doOnNext { workspaces ->
                                venueDiskCache.saveWorkspaces(workspaces)
                                venueInMemoryCache.saveWorkspaces(workspaces)
                            }

        val sourceFlowable =
                if (invalidateCache) {
                    on_server
                } else {
                    Flowable.concat(in_memory, on_disk, on_server).take(1)
                }

        return sourceFlowable.withDefaultThreading()
    }

    /**
     * Uses the cache-first workspace list, so the server is reached only when both caches are
     * empty; when no workspace has the given wsId, firstOrNull yields null and that null is what
     * goes to Optional.of.
     */
    fun getWorkspaceById(id: Int): Flowable<Optional<Workspace>> {
        return getWorkspaces(false)
                .map { workspaces ->
                    Optional.of(workspaces.firstOrNull{ it.wsId == id })
                }
    }

    /**
     * issue.selectedOption indexes issue.options, so it must be a valid position or the lookup
     * throws before any request is made; only the issue title and the chosen option's title are
     * sent.
     */
    fun reportIssue(issue: Issue, locationId: Int, workspaceId: Int, note: String?, imageFile: File? = null): Flowable<Boolean> {
        return venueApi.reportIssue(issue.title, issue.options[issue.selectedOption].title, locationId, workspaceId, note, imageFile)
                .withDefaultThreading()
    }

    /**
     * The server branch zips the raw location list with the workspace list and merges them through
     * getVenueLocationWith24Data; zip pairs the first emission of each, so locations are emitted
     * only once workspaces are available too.
     */
    fun getLocations(invalidateCache: Boolean): Flowable<List<VenueLocation>> {
        val in_memory = venueInMemoryCache.venueLocations
        val on_disk = venueDiskCache
                            .venueLocations
                            .doOnNext { locations ->
                                saveVenueLocations(locations)
                            }
        val on_server = Flowable.zip<List<VenueLocation>,
                        List<Workspace>,
                        List<VenueLocation>>(
                        venueApi.getVenueLocations(),
                        getWorkspaces(false),
                        getVenueLocationWith24Data())
                .doOnNext { locations ->
                    saveVenueLocations(locations)
                }

        val sourceFlowable =
                if (invalidateCache) {
                    on_server
                } else {
                    Flowable.concat(in_memory, on_disk, on_server).take(1)
                }

        return sourceFlowable.withDefaultThreading()
    }

    /**
     * Called for disk and server results alike, so the default-location and timezone writes below
     * follow every load that does not come from memory.
     */
    private fun saveVenueLocations(locations: List<VenueLocation>) {
        venueDiskCache.saveVenueLocations(locations)
        venueInMemoryCache.saveVenueLocations(locations)

        // since we just set the venue locations, let's see if we
        // should write a default location data
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations)

        // store unique timezone strings for all the venue locations.
        // This is needed to check if there are any locations which
        // are time zone aware (across all network locations)
        VenueSettings.with(app).writeLocationTimezones(locations)
    }

    /**
     * Searches the cache-first location list; the Maybe completes empty when no location has that
     * id, and getLocations(false) reaches the server only if both caches are empty.
     */
    fun getVenueLocation(locationId: Int): Maybe<VenueLocation> {
        return getLocations(false)
                .flatMapIterable { locations -> locations }
                .filter { location -> location.locationId == locationId }
                .firstElement()
    }

    /**
     * Bypasses both caches and does not store the result.
     */
    fun getVenueLocationFromServer(locationId: Int) : Flowable<VenueLocation> {
        return venueApi.getVenueLocation(locationId).withDefaultThreading()
    }

    /**
     * Takes the first stored id and looks it up; completes empty if no id is emitted or the id
     * matches no location.
     */
    fun getSelectedVenueLocation(): Maybe<VenueLocation> {
        return selectedLocationId
                    .firstElement()
                    .flatMap { id ->
                        getVenueLocation(id)
                    }
    }

    /**
     * Unlike getSelectedVenueLocation, a missing id or unmatched location becomes an error from
     * firstOrError, which is logged here before reaching the subscriber.
     */
    fun selectedVenueLocation(): Single<VenueLocation> {
        return selectedLocationId
                .flatMap { id ->
                    getVenueLocation(id).toFlowable()
                }
                .firstOrError()
                .doOnError { Log.e("VenueRepository", "No location selected!") }
    }

    /**
     * Writes through PersistenceUtil rather than the disk store, then posts a
     * VenueLocationChangedEvent carrying the same id on RxBus.
     */
    fun selectVenueLocation(locationId: Int) {
        PersistenceUtil.selectVenueLocationId(app, locationId)
        RxBus.instance().send(VenueLocationChangedEvent(locationId))
    }

    fun getUserVenueList(email: String): Flowable<List<VenueListItem>> {
        return venueApi.getUserVenueList(email).withDefaultThreading()
    }

    fun getVenueList(name: String): Flowable<List<VenueListItem>> {
        return venueApi.getVenueList(name).toFlowable().withDefaultThreading()
    }

    /**
     * Uses the venue id that VenueManager holds at call time.
     */
    fun getVenueNetwork(): Single<VenueNetwork> {
        return venueApi.getVenueNetwork(getVenueId()).withDefaultThreading()
    }

    /**
     * Takes one location id, erroring through firstOrError if none is emitted, and fetches groups
     * remotely for it and the current venue id; nothing here caches them, which
     * saveCachedHomepageForSelectedVenueLocation does.
     */
    fun getHomepageForSelectedVenueLocation(): Flowable<List<Group>> {
        return selectedLocationId
                .firstOrError()
                .toFlowable()
                .flatMap { locationId ->
                    homepageGQL.getGroups(locationId, getVenueId()).toFlowable()
                }
    }

    /**
     * Stores the groups under the selected location id and re-emits the same list, so it can
     * follow a remote fetch in a chain.
     */
    fun saveCachedHomepageForSelectedVenueLocation(groups: List<Group>): Flowable<List<Group>> {
        return selectedLocationId
                .firstOrError()
                .toFlowable()
                .map { locationId ->
                    homepageCache.putGroups(locationId, groups)
                    groups
                }
    }

    /**
     * Reads from the same location-id key that saveCachedHomepageForSelectedVenueLocation writes.
     */
    fun getCachedHomepageForSelectedVenueLocation(): Flowable<List<Group>> {
        return selectedLocationId
                .firstOrError()
                .toFlowable()
                .flatMap { locationId ->
                    homepageCache.getGroups(locationId).toFlowable()
                }
    }

    fun getWorkspaceAmenities(): Single<List<Amenity>> {
        return venueApi
                .getWorkspaceAmenities()
                .withDefaultThreading()
    }

    /**
     * The location id is used only for the server request; both cache lookups and saves are keyed
     * by bookingType alone, and invalidateCache true skips both caches for that booking type.
     */
    fun getWorkspaceFilters(bookingType: String, invalidateCache: Boolean): Flowable<FilterSettings> {
        return selectedLocationId
                .firstOrError()
                .toFlowable()
                .flatMap { locationId ->
                    val in_memory = venueInMemoryCache.getWorkspaceFilters(bookingType)
                    val on_disk = venueDiskCache
                                        .getWorkspaceFilters(bookingType)
                                        .doOnNext { workspaceFilters ->
                                            venueDiskCache.saveWorkspaceFilters(bookingType, workspaceFilters)
                                            venueInMemoryCache.saveWorkspaceFilters(bookingType, workspaceFilters)
                                        }
                    val on_server = venueApi
                                        .getWorkspaceFilters(locationId, bookingType)
                                        .toFlowable()
                                        .doOnNext { workspaceFilters ->
                                            venueDiskCache.saveWorkspaceFilters(bookingType, workspaceFilters)
                                            venueInMemoryCache.saveWorkspaceFilters(bookingType, workspaceFilters)
                                        }

                    val sourceFlowable =
                            if (invalidateCache) {
                                on_server
                            } else {
                                Flowable.concat(in_memory, on_disk, on_server).take(1)
                            }

                    sourceFlowable.withDefaultThreading()
                }
    }

    /**
     * Runs the same query and cache write as getCanvasInfo, but emits the canvas list itself
     * instead of true, and getFullVenueInfo's error fallback does not apply here.
     */
    fun getCanvasList(): Single<List<CanvasInfoQuery.AppCanvase>> {
        val canvasInfoQuery = CanvasInfoQuery.builder().organization_id(getVenueId().toString()).build()

        return Single.fromObservable(Rx2Apollo.from(apollo.query(canvasInfoQuery)).map { response ->
            val canvases = response.data()?.appCanvases() ?: emptyList()

            canvasMemoryCache.putCanvases(canvases)

            canvases
        })
    }

    private fun getWsAvailabilityMapper(): BiFunction<List<Workspace>,
                        List<Workspace.AvailabilityData>,
                        List<Workspace>> {
        return BiFunction { workspaces, availabilityData ->

            val list = ArrayList<Workspace>()
            for (index in 0 until availabilityData.size) {
                val data = availabilityData[index]
                val ws = workspaces.firstOrNull{ it.wsId == data.workspaceId }
                if (ws != null) {
                    ws.setAvailabilityData(data)
                    list.add(ws)
                }
            }

            list
        }
    }

    /**
     * Used as the zip combiner in getLocations. It changes each location in place through
     * setWorkspace24Settings, passing the full workspace list and false. It then hands a copied
     * ArrayList of the locations to PersistenceUtil.setWifiSSIDList before returning the same
     * list, which is what the caches receive.
     */
    private fun getVenueLocationWith24Data(): BiFunction<List<VenueLocation>,
                        List<Workspace>,
                        List<VenueLocation>> {
        return BiFunction { venueLocations, workspaces ->
            venueLocations.forEach { l ->
                l.setWorkspace24Settings(workspaces, false)
            }

            // store the list locally
            PersistenceUtil.setWifiSSIDList(app, ArrayList<VenueLocation>(venueLocations))
            venueLocations
        }
    }
}
