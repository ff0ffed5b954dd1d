/*
 * Contract for fetching venue data remotely and for sending issue reports. Most lookups return a
 * Single. reportIssue, the user venue list, the location list and single-location lookups return a
 * Flowable instead. Venue, filters and network are fetched by venue id.
 */
package prilatia.net.optixapp.venue;

import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Amenity;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.plans.model.PlanKotlin;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork;

 interface VenueRemoteDataStore {

    Flowable<Boolean> reportIssue(String issueTypeId, String comment, int venueId,
                                  int venueLocationId, @Nullable String workspaceName, @Nullable File image);

    Single<Venue> getVenue(int venueId);

    Single<List<Amenity>> getWorkspaceAmenities();

    Single<List<Workspace>> getWorkspaces();

    Single<Boolean> getIsNetwork();

    Single<FilterSettings> getWorkspaceFilters(int venueId, String bookingType);

    Single<VenueNetwork> getVenueNetwork(int venueId);

    /**
     * The general venue list is looked up by token, while getUserVenueList below is looked up by
     * email.
     */
    Single<List<VenueListItem>> getVenueList(String token);

    Flowable<List<VenueListItem>> getUserVenueList(String email);

    Flowable<List<VenueLocation>> getVenueLocations();

    Flowable<VenueLocation> getVenueLocation(int venueLocationId);

    Single<List<PlanKotlin>> getAllPlans();

}
