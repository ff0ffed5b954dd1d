/*
 * Describes a beacon by UUID, major, minor and name, either mapped by Gson from server JSON or
 * built from a DashboardBeacon. It also holds a range and an enabled state locally; these two
 * fields carry no Gson annotations. compare tests two instances for matching identity, name and
 * enabled state, and getPowerTx maps a number onto a fixed step table.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.dataModels.DashboardBeacon;

public class NextBeacon {
    @Expose
    @SerializedName("uuid")
    private final String uuid;

    @Expose
    @SerializedName("major")
    private final int major;

    @Expose
    @SerializedName("minor")
    private final int minor;

    @Expose
    @SerializedName("name")
    private final String name;

    private int range;

    private boolean beaconEnabled;

    public NextBeacon(String uuid, int major, int minor, String name) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.name = name;
        // Both constructors start with range 5 and enabled true, and only the setters change these
        // afterwards.
        this.range = 5;
        this.beaconEnabled = true;
    }

    public NextBeacon(final DashboardBeacon beacon) {
        this.uuid = beacon.getUuid().toString();
        this.major = beacon.getMajor();
        this.minor = beacon.getMinor();
        this.name = beacon.getName();
        this.range = 5;
        this.beaconEnabled = true;
    }

    public String getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getName() { return name; }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void setBeaconEnabled(boolean enabled) {
        this.beaconEnabled = enabled;
    }

    public boolean getBeaconEnabled() {
        return beaconEnabled;
    }

    /**
     * uuid and name compare case-insensitively, major and minor compare exactly, and then the
     * enabled flags are compared; range is ignored. The uuid and name of both arguments must be
     * non-null, or compareToIgnoreCase throws.
     */
    public static boolean compare(final NextBeacon obj, final  NextBeacon other) {
        if (obj.uuid.compareToIgnoreCase(other.getUUID()) != 0) {
            return false;
        }

        if (obj.name.compareToIgnoreCase(other.getName()) != 0) {
            return false;
        }

        if (obj.major != other.getMajor()) {
            return false;
        }

        if (obj.minor != other.getMinor()) {
            return false;
        }

        return obj.beaconEnabled == other.getBeaconEnabled();
    }

    /**
     * Checks the thresholds from highest down and returns at the first one that value reaches. For
     * example, 12 meets 10 and returns 10 - 22 = -12. Anything below 1, including 0 and negatives,
     * also returns -12.
     */
    public static int getPowerTx(final int value) {
        if (value >= 20) {
            return 20 - 28;
        }

        if (value >= 15) {
            return 15 - 27;
        }

        if (value >= 10) {
            return 10 - 22;
        }

        if (value >= 5) {
            return 5 - 21;
        }

        if (value >= 2) {
            return 2 - 22;
        }

        if (value >= 1) {
            return 1 - 31;
        }

        return -12;
    }
}
