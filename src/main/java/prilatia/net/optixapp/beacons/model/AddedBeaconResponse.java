package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * Response event when adding a beacon
 *
 * "beacon_id":318174472987248640,
 * "ws_id":1,
 * "uuid":"b9407f30-f5f8-466e-aff9-25556b57fe6d",
 * "description":"My in one go set test until thursday",
 * "major":2,
 * "minor":2,
 * "beacon_range":5
 */
public class AddedBeaconResponse {
    /**
     * Null when the JSON has no "response" object.
     */
    @Expose
    @SerializedName("response")
    private final Wrapper response;

    public AddedBeaconResponse(Wrapper response) {
        this.response = response;
    }

    /**
     * Returns null when either the "response" object or its nested "beacon" is missing.
     */
    public AddedBeacon getAddedBeacon() {
        if (response == null) {
            return null;
        }

        return response.addedBeacon;
    }

    /**
     * Mirrors the nesting {"response":{"beacon":{...}}} so Gson can reach the beacon.
     */
    public final static class Wrapper {
        @Expose
        @SerializedName("beacon")
        private final AddedBeacon addedBeacon;

        public Wrapper(AddedBeacon addedBeacon) {
            this.addedBeacon = addedBeacon;
        }
    }
}
