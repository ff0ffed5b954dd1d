/*
 * Immutable record of one beacon as the server returns it after the beacon is added. Gson fills
 * each field from the snake_case JSON key named in its @SerializedName, and the getters only read
 * the values back.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddedBeacon {
    @Expose
    @SerializedName("beacon_id")
    private final long beaconId;

    @Expose
    @SerializedName("ws_id")
    private final int wsId;

    @Expose
    @SerializedName("uuid")
    private final String uuid;

    @Expose
    @SerializedName("description")
    private final String description;

    @Expose
    @SerializedName("major")
    private final int major;

    @Expose
    @SerializedName("minor")
    private final int minor;

    @Expose
    @SerializedName("beacon_range")
    private final int beaconRange;

    /**
     * The UUID argument is stored in the uuid field, which maps to the JSON key "uuid", and range
     * is stored as beaconRange under "beacon_range". No argument is checked or normalized.
     */
    public AddedBeacon(long beaconId, int wsId, String UUID, String description, int major, int minor, int range) {
        this.beaconId = beaconId;
        this.wsId = wsId;
        this.uuid = UUID;
        this.description = description;
        this.major = major;
        this.minor = minor;
        this.beaconRange = range;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public int getWsId() {
        return wsId;
    }

    public String getUUID() {
        return uuid;
    }

    public String getDescription() {
        return description;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBeaconRange() {
        return beaconRange;
    }
}
