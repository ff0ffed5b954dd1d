/*
 * Holds the venue locations that Gson reads from the "response" key, together with the HTTP status
 * kept by the base response.
 */
package prilatia.net.optixapp.venue.venueLocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.NonNull;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.data.APIResponse;

public class VenueLocationsResponse extends APIResponse {

    @SerializedName("response") @Expose
    private final List<VenueLocation> locations;

    public VenueLocationsResponse(@NonNull HttpStatus status, List<VenueLocation> locations) {
        super(status);
        this.locations = locations;
    }

    public List<VenueLocation> getVenueLocations() {
        // A null list, whether passed to the constructor or missing from parsed data, comes back
        // as an empty immutable list, so callers can iterate without a null check.
        if (locations == null) {
            return Collections.emptyList();
        }
        return locations;
    }
}
