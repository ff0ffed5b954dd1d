/*
 * An in-memory VenueLocalDataStore that keeps each kind of venue data in its own
 * TimestampedOptional, each given a duration in milliseconds. Each getter wraps its holder in
 * Flowable.fromCallable and passes it through filterStaleObjects, which is inherited from
 * InMemoryCache. Each saver calls setObject. The venue, workspace and location savers also publish
 * their object to static fields on APIVenueService. Desk and room data share methods and are told
 * apart by comparing bookingType with Workspace.BOOKING_TYPE_DESK.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.persistence.InMemoryCache;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

class VenueInMemoryCache extends InMemoryCache implements VenueLocalDataStore {

    /**
     * The durations in milliseconds are 300000 for the venue, locations and both filters, 120000
     * for workspaces, and 30000 for the room and desk lists.
     */
    private final Optional<Venue> inMemoryVenue = new TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));
    private final Optional<List<Workspace>> inMemoryWorkspaces = new TimestampedOptional<>(TimeUnit.SECONDS.toMillis(120));
    private final Optional<List<Workspace>> inMemoryRooms = new TimestampedOptional<>(TimeUnit.SECONDS.toMillis(30));
    private final Optional<List<Workspace>> inMemoryDesks = new TimestampedOptional<>(TimeUnit.SECONDS.toMillis(30));
    private final Optional<List<VenueLocation>> inMemoryLocation = new TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));
    private final Optional<FilterSettings> inMemoryRoomFilter = new TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));
    private final Optional<FilterSettings> inMemoryDeskFilter = new TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));

    private final PrilatiaApplication app;

    public VenueInMemoryCache(PrilatiaApplication app) {
        this.app = app;
    }

    @Override
    public Flowable<Venue> getVenue() {

        // fromCallable reads the holder when the Flowable is subscribed, not when it is built, so
        // a Flowable created before saveVenue still sees the saved venue.
        return Flowable.fromCallable(new Callable<Optional<Venue>>() {
            @Override
            public Optional<Venue> call() throws Exception {
                return inMemoryVenue;
            }
        }).compose(this.<Venue>filterStaleObjects());
    }

    @Override
    public void saveVenue(Venue venue) {
        inMemoryVenue.setObject(venue);
        // The same Venue is also placed in the static APIVenueService.venue field.
        APIVenueService.venue = venue;
    }

    @Override
    public Flowable<List<Workspace>> getWorkspaces() {
        return Flowable.fromCallable(new Callable<Optional<List<Workspace>>>() {
            @Override
            public Optional<List<Workspace>> call() throws Exception {
                return inMemoryWorkspaces;
            }
        }).compose(this.<List<Workspace>>filterStaleObjects());
    }

    @Override
    public void saveWorkspaces(List<Workspace> workspaces) {
        // The list is copied, so later changes to the caller's list don't reach the cache. The one
        // copy is shared with APIVenueService.workspaces, so changes made through that field are
        // seen here.
        final ArrayList<Workspace> args = new ArrayList<>(workspaces);
        inMemoryWorkspaces.setObject(args);
        APIVenueService.workspaces = args;
    }

    @Override
    public Flowable<List<Workspace>> getAvailableWorkspaces(final String bookingType) {

        return Flowable.fromCallable(new Callable<Optional<List<Workspace>>>() {
            @Override
            public Optional<List<Workspace>> call() throws Exception {
                // The comparison is case-insensitive and called on the constant, so a null
                // bookingType returns false and selects the room slot. Any value other than the
                // desk type is treated as rooms.
                if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
                    return inMemoryDesks;
                } else {
                    return inMemoryRooms;
                }
            }
        }).compose(this.<List<Workspace>>filterStaleObjects());
    }

    @Override
    public void saveAvailableWorkspaces(String bookingType, List<Workspace> workspaces) {

        // This uses the same desk or room choice as the getter, so a save and a later read hit the
        // same slot. These lists are copied but, unlike the other lists, are not published to
        // APIVenueService.
        if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
            inMemoryDesks.setObject(new ArrayList<>(workspaces));
        } else {
            inMemoryRooms.setObject(new ArrayList<>(workspaces));
        }
    }

    @Override
    public Flowable<List<VenueLocation>> getVenueLocations() {

        return Flowable.fromCallable(new Callable<Optional<List<VenueLocation>>>() {
            @Override
            public Optional<List<VenueLocation>> call() throws Exception {
                return inMemoryLocation;
            }
        }).compose(this.<List<VenueLocation>>filterStaleObjects());
    }

    @Override
    public Flowable<Integer> getSelectedLocationId() {
        // Flowable.just evaluates its argument when this method is called, so the id comes from
        // PersistenceUtil at that moment and is not re-read on each subscription.
        return Flowable.just(PersistenceUtil.getSelectedVenueLocationId(app));
    }

    @Override
    public void saveVenueLocations(List<VenueLocation> venueLocations) {

        // The copy is stored in the cache and also shared with APIVenueService.venueLocations.
        ArrayList<VenueLocation> venueLocations1 = new ArrayList<>(venueLocations);
        inMemoryLocation.setObject(venueLocations1);
        APIVenueService.venueLocations = venueLocations1;
    }

    @Override
    public Flowable<FilterSettings> getWorkspaceFilters(final String bookingType) {

        return Flowable.fromCallable(new Callable<Optional<FilterSettings>>() {
            @Override
            public Optional<FilterSettings> call() throws Exception {
                // This uses the same desk or room selection as getAvailableWorkspaces, so null or
                // unknown types map to the room filter.
                if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
                    return inMemoryDeskFilter;
                } else {
                    return inMemoryRoomFilter;
                }
            }
        }).compose(this.<FilterSettings>filterStaleObjects());
    }

    @Override
    public void saveWorkspaceFilters(String bookingType, FilterSettings filterSettings) {

        // The FilterSettings object is stored as given, with no copy made.
        if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
            inMemoryDeskFilter.setObject(filterSettings);
        } else {
            inMemoryRoomFilter.setObject(filterSettings);
        }
    }
}
