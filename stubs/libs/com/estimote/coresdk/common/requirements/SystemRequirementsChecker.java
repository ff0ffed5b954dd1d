// Stand-in for the Estimote device SDK (coresdk, not served by the registry): checks what beacon
// scanning needs (a Bluetooth adapter that is on, location permission) and asks the user for a
// missing location permission; it shows no dialogs of its own.
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;

public final class SystemRequirementsChecker {

    private static final int REQUEST_LOCATION_PERMISSION = 0xE57;

    private SystemRequirementsChecker() {
    }

    /**
     * True when all requirements are met. A missing location permission is requested.
     */
    public static boolean checkWithDefaultDialogs(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = adapter != null && adapter.isEnabled();

        boolean locationGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationGranted = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (!locationGranted) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        }
        return bluetoothOn && locationGranted;
    }
}
