/*
 * Gson envelope whose "response" key holds a NextBeacon and whose "status" key holds a result
 * code. The constructor never sets status, so getStatus returns null unless Gson filled it, and
 * Status.code defaults to 0.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response from servers for a "next beacon"
 */

public class NextBeaconResponse {
    @Expose
    @SerializedName("response")
    private final NextBeacon nextBeacon;

    @Expose
    private Status status;

    public NextBeaconResponse(final NextBeacon beacon) {
        this.nextBeacon = beacon;
    }

    public NextBeacon getNextBeacon() {
        return nextBeacon;
    }

    public Status getStatus() {
        return status;
    }

    public final static class Status {
        @Expose
        private int code = 0;

        public int getCode() {
            return code;
        }
    }
}
