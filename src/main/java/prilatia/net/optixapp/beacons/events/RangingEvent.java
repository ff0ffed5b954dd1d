/*
 * Packages one ranging pass over a region as three parts: the region description, the beacons seen
 * and an integer timestamp. Two static factories convert results from either the Estimote SDK or
 * the AltBeacon library into the shared RegionInfo and BeaconInfo models. Each maps beacons one to
 * one in input order, so consumers see one form whichever scanner produced the result. Equality
 * and hashing depend on the timestamp alone.
 */
package prilatia.net.optixapp.beacons.events;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Region;

import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.model.RegionInfo;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * Represents result of a single ranging operation over a region.
 */
public final class RangingEvent {

    private final RegionInfo regionInfo;
    private final List<BeaconInfo> beaconInfos;
    private final int timestamp;

    public RangingEvent(RegionInfo regionInfo, List<BeaconInfo> beaconInfos, int timestamp) {
        this.regionInfo = regionInfo;
        this.beaconInfos = beaconInfos;
        this.timestamp = timestamp;
    }

    public static RangingEvent fromEstimoteRangingEvent(BeaconRegion region, List<Beacon> beacons, int timestamp) {
        final RegionInfo info = RegionInfo.Companion.fromEstimoteRegion(region);
        // Presized to the input count, since every beacon yields exactly one BeaconInfo.
        final List<BeaconInfo> infos = new ArrayList<>(beacons.size());
        for (Beacon beacon : beacons) {
            infos.add(BeaconInfo.fromBeacon(beacon));
        }
        return new RangingEvent(info, infos, timestamp);
    }

    public static RangingEvent fromAltBeaconRangingEvent(Region region, List<org.altbeacon.beacon.Beacon> beacons, int timestamp) {
        final RegionInfo info = RegionInfo.Companion.fromAltBeaconRegion(region);
        final List<BeaconInfo> infos = new ArrayList<>(beacons.size());
        for (org.altbeacon.beacon.Beacon beacon : beacons) {
            infos.add(BeaconInfo.fromBeacon(beacon));
        }
        BeaconsLog.i("Ranging event created with beacons size: " + beacons.size());
        return new RangingEvent(info, infos, timestamp);
    }

    public RegionInfo getRegionInfo() {
        return regionInfo;
    }

    public List<BeaconInfo> getBeaconInfos() {
        return beaconInfos;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Returns false both for a null list and for an empty one, so callers can skip empty scans
     * without a separate null check.
     */
    public boolean hasBeacons() {
        return beaconInfos != null && !beaconInfos.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two events with the same timestamp compare equal even when their regions or beacon lists
        // differ, which is consistent with hashCode below.
        if (o == null || getClass() != o.getClass()) return false;
        RangingEvent that = (RangingEvent) o;
        if (timestamp != that.timestamp) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "{timestamp=" + timestamp + ", beacons=" + beaconInfos.size() + "}";
    }
}
