/*
 * Gson envelope that unwraps the JSON "response" object into a Presence, exposed directly as a
 * public final field.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PresenceResponse {
    @Expose
    @SerializedName("response")
    public final Presence response;

    public PresenceResponse(Presence response) {
        this.response = response;
    }
}
