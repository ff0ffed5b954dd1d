/*
 * Contract for local venue storage. Reads return Flowable and writes return nothing. Workspace
 * availability and filters are kept separately for each booking type string.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

 interface VenueLocalDataStore {

    Flowable<Venue> getVenue();

    void saveVenue(Venue venue);

    Flowable<List<Workspace>> getWorkspaces();

    void saveWorkspaces(List<Workspace> workspaces);

    /**
     * In the in-memory implementation, any bookingType other than the desk type reads and writes
     * the room slot.
     */
    Flowable<List<Workspace>> getAvailableWorkspaces(String bookingType);

    void saveAvailableWorkspaces(String bookingType, List<Workspace> workspaces);

    Flowable<List<VenueLocation>> getVenueLocations();

    Flowable<Integer> getSelectedLocationId();

    void saveVenueLocations(List<VenueLocation> venueLocations);

    Flowable<FilterSettings> getWorkspaceFilters(String bookingType);

    void saveWorkspaceFilters(String bookingType, FilterSettings filterSettings);
}
