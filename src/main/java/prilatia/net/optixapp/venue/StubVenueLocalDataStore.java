/*
 * A VenueLocalDataStore that keeps nothing. Every list, venue and filter read completes without
 * emitting, and every save ignores its arguments, so nothing saved is ever read back.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public final class StubVenueLocalDataStore implements VenueLocalDataStore {

    @Override
    public Flowable<Venue> getVenue() {
        return Flowable.empty();
    }

    @Override
    public Flowable<List<Workspace>> getWorkspaces() {
        return Flowable.empty();
    }

    @Override
    public Flowable<List<Workspace>> getAvailableWorkspaces(String bookingsType) {
        return Flowable.empty();
    }

    @Override
    public Flowable<List<VenueLocation>> getVenueLocations() {
        return Flowable.empty();
    }

    @Override
    public Flowable<Integer> getSelectedLocationId() {
        // This is the only read that emits a value: it emits -1 once and then completes.
        return Flowable.just(-1);
    }

    @Override
    public Flowable<FilterSettings> getWorkspaceFilters(String bookingType) {
        // Completes without emitting, like the other reads.
        return Flowable.empty();
    }

    /**
     * All save methods here are empty, so a later get still completes with no item.
     */
    @Override
    public void saveAvailableWorkspaces(String bookingsType, List<Workspace> workspaces) {

    }

    @Override
    public void saveVenue(Venue venue) {

    }

    @Override
    public void saveVenueLocations(List<VenueLocation> venueLocations) {

    }

    @Override
    public void saveWorkspaceFilters(String bookingType, FilterSettings filterSettings) {

    }

    @Override
    public void saveWorkspaces(List<Workspace> workspaces) {

    }
}
