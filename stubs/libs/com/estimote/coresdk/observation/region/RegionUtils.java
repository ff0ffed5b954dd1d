// Stand-in for the Estimote device SDK (coresdk, not served by the registry): distance estimate in
// metres from the received signal strength and the beacon's measured power at 1 m (the usual
// log-distance fit for iBeacon-style beacons).
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Beacon;

public final class RegionUtils {

    private RegionUtils() {
    }

    public static double computeAccuracy(Beacon beacon) {
        return computeAccuracy(beacon.getRssi(), beacon.getMeasuredPower());
    }

    /**
     * -1 when either value is unknown (zero).
     */
    public static double computeAccuracy(int rssi, int measuredPower) {
        if (rssi == 0 || measuredPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / measuredPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
