package prilatia.net.optixapp.beacons.monitoring;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Static readings of the device state that presence reporting and the beacon checks need:
 * connectivity, Wi-Fi, battery, Bluetooth, permissions and identifiers. Every reading is taken at
 * call time.
 */
public final class DeviceMetrics {

    /**
     * What WifiManager reports while no network (or no SSID) is known.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private DeviceMetrics() {
        throw new AssertionError("Not instances!");
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The SSID of the connected Wi-Fi without the surrounding quotes, or UNKNOWN_SSID when there
     * is none. Never null.
     */
    public static String getWifiSSID(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return UNKNOWN_SSID;
        }
        WifiInfo info = manager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return UNKNOWN_SSID;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * False for a missing, empty or unknown SSID.
     */
    public static boolean isValidWifiNetwork(String ssid) {
        return ssid != null && !ssid.trim().isEmpty() && !UNKNOWN_SSID.equals(ssid);
    }

    /**
     * False when the device has no Bluetooth adapter at all.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Battery charge in percent (0-100), or -1 when the battery state is unknown.
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryStatus = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1f;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1f;
        }
        return level * 100f / scale;
    }

    /**
     * The push token of this installation, or an empty string while none has been issued.
     */
    public static String getPushToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        return token != null ? token : "";
    }

    /**
     * The ANDROID_ID, the same id the login request sends as device_id.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    public static boolean hasFineLocationPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Fine or coarse location is enough.
     */
    public static boolean hasAnyLocationPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Both fine and coarse location must be granted.
     */
    public static boolean checkAllLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isBluetoothPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.BLUETOOTH)
                && isGranted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    /**
     * Whether the user lets this app show notifications.
     */
    public static boolean isPushNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
