/*
 * Builds one display row per dashboard beacon by pairing it with a live ranging result and its
 * workspace title. A row keeps the beacon name, the workspace name, the ranged distance and the
 * MAC address. It renders the distance as a metre band and sorts rows nearest first. Beacons with
 * no ranging match carry `Double.MAX_VALUE` as their distance, which marks them out of range and
 * places them last.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;

final class BeaconsListItem implements Comparable<BeaconsListItem> {

    private final String beaconName;
    private final String workspaceName;
    /**
     * `Double.MAX_VALUE` here means no ranging result matched; `isWithinRange` and the formatter
     * test for exactly this value.
     */
    private final double computedDistance;
    private final String macAddress;
    private DashboardBeacon dashboardBeacon;

    /**
     * Leaves `dashboardBeacon` and `macAddress` null.
     */
    private BeaconsListItem(String beaconName, String workspaceName, double computedDistance) {
        this(beaconName, workspaceName, computedDistance, null, null);
    }

    private BeaconsListItem(String beaconName, String workspaceName, double computedDistance,
                            DashboardBeacon dashboardBeacon, String macAddress) {
        this.beaconName = beaconName;
        this.workspaceName = workspaceName;
        this.computedDistance = computedDistance;
        this.dashboardBeacon = dashboardBeacon;
        this.macAddress = macAddress;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public double getComputedDistance() {
        return computedDistance;
    }

    public DashboardBeacon getDashboardBeacon() {
        return dashboardBeacon;
    }

    public boolean isWithinRange() {
        return computedDistance != Double.MAX_VALUE;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * The workspace name falls back to "" when no workspace has the beacon's id. Each ranging
     * lookup scans the list separately, so a row costs two passes over `rangingBeacons`.
     */
    static BeaconsListItem create(DashboardBeacon dashboardBeacon, List<BeaconInfo> rangingBeacons,
                                  List<Workspace> allWorkspaces) {
        String beaconName = dashboardBeacon.getName();
        Workspace ws = Workspace.getWorkspace(allWorkspaces, dashboardBeacon.getWorkspaceId());
        String workspaceName = (ws != null) ? ws.title : "";
        double computedDistance = getBeaconDistance(dashboardBeacon, rangingBeacons);
        String macAddress = getBeaconMacAddress(dashboardBeacon, rangingBeacons);

        return new BeaconsListItem(beaconName, workspaceName, computedDistance, dashboardBeacon, macAddress);
    }

    /**
     * Matches on UUID, major and minor compared as case-insensitive strings, so major 5 is
     * compared as "5". The first match wins; with no match the out-of-range sentinel is returned.
     */
    private static double getBeaconDistance(DashboardBeacon dashboardBeacon, List<BeaconInfo> rangingBeacons) {
        String uuid = dashboardBeacon.getUuid().toString();
        String major = String.valueOf(dashboardBeacon.getMajor());
        String minor = String.valueOf(dashboardBeacon.getMinor());

        for (BeaconInfo rangingBeacon : rangingBeacons) {
            if (rangingBeacon.getUuid().equalsIgnoreCase(uuid) &&
                    rangingBeacon.getMajor().equalsIgnoreCase(major) &&
                    rangingBeacon.getMinor().equalsIgnoreCase(minor)) {
                return rangingBeacon.getComputedDistance();
            }
        }

        return Double.MAX_VALUE;
    }

    /**
     * Uses the same matching as the distance lookup; returns null when nothing matches.
     */
    private static String getBeaconMacAddress(DashboardBeacon dashboardBeacon, List<BeaconInfo> rangingBeacons) {
        String uuid = dashboardBeacon.getUuid().toString();
        String major = String.valueOf(dashboardBeacon.getMajor());
        String minor = String.valueOf(dashboardBeacon.getMinor());

        for (BeaconInfo rangingBeacon : rangingBeacons) {
            if (rangingBeacon.getUuid().equalsIgnoreCase(uuid) &&
                    rangingBeacon.getMajor().equalsIgnoreCase(major) &&
                    rangingBeacon.getMinor().equalsIgnoreCase(minor)) {
                return rangingBeacon.getMacAddress();
            }
        }

        return null;
    }

    /**
     * Values below 1.0 give "0-2m". Otherwise the distance is truncated and widened by one metre
     * each side: 3.7 becomes 3, giving "2-4m", and 1.5 gives "0-2m".
     */
    String getFormattedComputedDistance(@NonNull Context context) {
        if (!isWithinRange()) {
            return context.getString(R.string.beacons_out_of_range);
        }

        if (computedDistance < 1.0) {
            return "0-2m";
        }

        int distance = (int) computedDistance;
        return String.format(Locale.getDefault(), "%d-%dm", distance - 1, distance + 1);
    }

    // Sort ascending by distance
    @Override
    public int compareTo(@NonNull BeaconsListItem other) {
        // Out-of-range rows hold `MAX_VALUE`, so they sort after every ranged row.
        return Double.compare(computedDistance, other.computedDistance);
    }
}
