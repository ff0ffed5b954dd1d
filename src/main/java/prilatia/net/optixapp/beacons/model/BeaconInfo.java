/*
 * Carries one beacon sighting as strings, plus an estimated distance and a hardware address, so
 * that readings from the Estimote and AltBeacon scanners and from dashboard data share one shape.
 * Static factories build instances from each source, and the Parcelable members pass them between
 * Android components. computeAccuracy is a separate distance estimate from RSSI and measured
 * power, and none of the factories here call it.
 */
package prilatia.net.optixapp.beacons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.dataModels.DashboardBeacon;

public final class BeaconInfo implements Parcelable {
    /**
     * Sentinel distance for entries with no reading, such as those built from dashboard data. As
     * the largest double, it sorts after any real distance.
     */
    public static final double NO_DISTANCE = Double.MAX_VALUE;

    @Expose
    private final String uuid;

    @Expose
    private final String major;

    @Expose
    private final String minor;

    @Expose
    private final String rssi;

    @Expose
    private final String measuredPower;

    // we compute this with the information from the beacon -> MUST NOT TAKE PART IN HASHCODE/EQUALS
    private double computedDistance;

    // we compute with the information from the beacon -> MUST NOT TAKE PART IN HASHCODE/EQUALS
    private String macAddress;

    public BeaconInfo(String uuid,
                      String major,
                      String minor,
                      String rssi,
                      String measuredPower,
                      double distance) {
        // Delegates with an empty string as the MAC address, so instances made this way report ""
        // rather than null.
        this(uuid, major, minor, rssi, measuredPower, distance, "");
    }

    public BeaconInfo(String uuid,
                      String major,
                      String minor,
                      String rssi,
                      String measuredPower,
                      double distance,
                      String macAddress) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
        this.computedDistance = distance;
        this.macAddress = macAddress;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side but not the other shifts every value that follows.
     */
    protected BeaconInfo(Parcel in) {
        uuid = in.readString();
        major = in.readString();
        minor = in.readString();
        rssi = in.readString();
        measuredPower = in.readString();
        computedDistance = in.readDouble();
        macAddress = in.readString();
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getRssi() {
        return rssi;
    }

    public String getMeasuredPower() {
        return measuredPower;
    }

    public double getComputedDistance() {
        return computedDistance;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(rssi);
        dest.writeString(measuredPower);
        dest.writeDouble(computedDistance);
        dest.writeString(macAddress);
    }

    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
        @Override
        public BeaconInfo createFromParcel(Parcel in) {
            return new BeaconInfo(in);
        }

        @Override
        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };

    public static BeaconInfo fromBeacon(Beacon beacon) {
        // Numeric major, minor, RSSI and power become decimal strings. The distance comes from the
        // Estimote SDK's RegionUtils.computeAccuracy, not from this class's computeAccuracy.
        final String uuid = beacon.getProximityUUID().toString();
        final String major = String.valueOf(beacon.getMajor());
        final String minor = String.valueOf(beacon.getMinor());
        final String rssi = String.valueOf(beacon.getRssi());
        final String power = String.valueOf(beacon.getMeasuredPower());
        final double accuracy = RegionUtils.computeAccuracy(beacon);

        return new BeaconInfo(uuid, major, minor, rssi, power, accuracy, beacon.getMacAddress().toString());
    }

    public static BeaconInfo fromBeacon(org.altbeacon.beacon.Beacon beacon) {
        // AltBeacon ids 1, 2 and 3 become uuid, major and minor, and the transmit power is stored
        // as the measured power.
        final String uuid = beacon.getId1().toString();
        final String major = beacon.getId2().toString();
        final String minor = beacon.getId3().toString();
        final String rssi = String.valueOf(beacon.getRssi());
        final String power = String.valueOf(beacon.getTxPower());
        final double accuracy = beacon.getDistance();

        return new BeaconInfo(uuid, major, minor, rssi, power, accuracy, beacon.getBluetoothAddress());
    }

    /**
     * Computes roughly the distance between the receiver and the beacon based on the power and the RSSI
     *
     * @param power the Measured Power
     * @param rssi  the RSSI of the beacon
     * @return the estimation of the distance
     */
    public static double computeAccuracy(int rssi, int power) {
        // A zero RSSI returns -1.0 before any ratio or power is computed.
        if (rssi == 0) {
            return -1.0;
        }

        // With both inputs negative the ratio is positive. For example, rssi -59 and power -59
        // give a ratio of 1.0.
        double ratio = (double) rssi / (double) power;
        // |rssi|^3 mod 10 is a whole number from 0 to 9, so fact ends between 0.96 and 1.02. For
        // rssi -59, 205379 mod 10 is 9, which gives 0.06 and a fact of 1.02.
        double fact = (Math.pow(Math.abs(rssi), 3.0) % 10.0) / 150;
        fact = 0.96 + fact;

        // At or below a ratio of 1 the first formula applies, so rssi -59 with power -59 returns
        // 1.02. Above 1 the second formula applies: rssi -70 with power -59 gives a ratio near
        // 1.186, fact 0.96 (343000 mod 10 is 0), and a result of about 0.96 * (0.89978 * 3.73 +
        // 0.103) ≈ 3.3.
        if (ratio <= 1.0) {
            return fact * Math.pow(ratio, 9.98);
        } else {
            return fact * (0.89978 * Math.pow(ratio, 7.71) + 0.103);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BeaconInfo{")
                .append("uuid='").append(uuid).append('\'')
                .append(", major='").append(major).append('\'')
                .append(", minor='").append(minor).append('\'')
                .append(", rssi='").append(rssi).append('\'')
                .append(", measuredPower='").append(measuredPower).append('\'')
                .append(", macAddress='").append(macAddress).append('\'')
                .append('}');
        return sb.toString();
    }

    public static BeaconInfo fromDashboardBeacon(DashboardBeacon beacon) {
        // No signal values are taken from the dashboard beacon, so rssi and measured power are
        // null and distance is NO_DISTANCE. The six-argument constructor supplies an empty MAC
        // address.
        return new BeaconInfo(beacon.getUuid().toString(),
                String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor()),
                null, null, BeaconInfo.NO_DISTANCE);

    }

    public static List<BeaconInfo> fromDashboardList(List<DashboardBeacon> items) {
        // A null input yields the shared immutable empty list. Any other input yields a new
        // modifiable ArrayList in the same order, so adding to the result works only in that
        // second case.
        if (items == null) return Collections.emptyList();

        List<BeaconInfo> copy = new ArrayList<>(items.size());
        for (DashboardBeacon beacon : items) {
            copy.add(fromDashboardBeacon(beacon));
        }

        return copy;
    }
}
