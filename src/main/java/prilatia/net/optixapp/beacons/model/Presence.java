/*
 * Gson model of a venue-presence answer: the "in_venue" flag and a location id. The id has no
 * @SerializedName, so it uses its field name as the key.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Presence {
    @Expose
    @SerializedName("in_venue")
    public final boolean inVenue;

    @Expose
    public final int locationId;

    public Presence(boolean inVenue, int locationId) {
        this.inVenue = inVenue;
        this.locationId = locationId;
    }
}
