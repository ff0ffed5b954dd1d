/*
 * Takes a snapshot of device state at one moment: connectivity, Wi-Fi name, battery level,
 * Bluetooth state, push token, an optional location and an optional ranging event. create queries
 * DeviceMetrics for each value and hands the values to the private constructor, which also stamps
 * the creation time. Every field is final, so an instance never changes afterwards, and equality
 * and hashing look only at the ranging event.
 */
package prilatia.net.optixapp.beacons.model;

import android.content.Context;
import android.location.Location;

import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.utilities.Optional;

public class Measurements {
    // do we have internet or not
    private final boolean connectedStatus;

    // what is the connected wifi network
    private final String wifiSSID;

    // what is the battery level
    private final float batteryLevel;

    // is bluetooth enabled
    private final boolean bluetoothEnabled;

    // push token of the device
    private final String pushToken;

    // location -- this is special case. we prefer to send 'null' GPS coordinates than
    // not to get anything.
    private final Location location;

    private final RangingEvent rangingEvent;

    // when did we create these measurements, in seconds
    private final long createdAt;

    private Measurements(boolean connectedStatus,
                         String wifiSSID,
                         float batteryLevel,
                         boolean bluetoothEnabled,
                         String pushToken,
                         Location location,
                         RangingEvent rangingEvent) {
        this.connectedStatus = connectedStatus;
        this.wifiSSID = wifiSSID;
        this.batteryLevel = batteryLevel;
        this.bluetoothEnabled = bluetoothEnabled;
        this.pushToken = pushToken;
        this.location = location;
        this.rangingEvent = rangingEvent;
        // Stored in whole seconds by integer division. For example, 5999 ms becomes 5, so two
        // snapshots taken within the same second share a timestamp.
        this.createdAt = System.currentTimeMillis() / 1000L;
    }

    public static Measurements create(Context context, Optional<Location> location,
                                      Optional<RangingEvent> rangingEvent) {
        // Each metric is read once, at creation time, and later changes on the device are not
        // reflected in the instance.
        final boolean connectedStatus = DeviceMetrics.isDeviceOnline(context);
        final String wifiSSID = DeviceMetrics.getWifiSSID(context);
        final boolean bluetooth = DeviceMetrics.isBluetoothEnabled();
        final float batteryLevel = DeviceMetrics.getBatteryLevel(context);
        final String pushToken = DeviceMetrics.getPushToken();

        // Both optionals are unwrapped with get() before construction, so whatever get() returns
        // for an empty value is what the instance stores.
        final Location loc = location.get();
        final RangingEvent event = rangingEvent.get();

        return new Measurements(connectedStatus, wifiSSID, batteryLevel, bluetooth, pushToken, loc, event);
    }

    public boolean isConnectedStatus() {
        return connectedStatus;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public Location getLocation() {
        return location;
    }

    public RangingEvent getRangingEvent() {
        return rangingEvent;
    }

    public String getPushToken() {
        return pushToken;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        // pushToken and createdAt are left out of the printed form.
        return "{" +
                "connected=" + (connectedStatus ? "online" : "offline") +
                ", wifiSSID='" + wifiSSID + '\'' +
                ", batteryLvl=" + batteryLevel +
                ", bt=" + (bluetoothEnabled ? "enabled" : "disabled") +
                ", loc=" + location +
                ", ranging=" + rangingEvent +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Measurements that = (Measurements) o;

        // Only rangingEvent is compared. Two snapshots with equal ranging events, or with no
        // ranging event at all, are equal even if battery, Wi-Fi, location or time differ.
        if (rangingEvent != null ? !rangingEvent.equals(that.rangingEvent) : that.rangingEvent != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals checks, so equal instances get equal hash
        // codes; a null event hashes to 0.
        return rangingEvent != null ? rangingEvent.hashCode() : 0;
    }
}
