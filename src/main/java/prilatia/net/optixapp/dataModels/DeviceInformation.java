/*
 * Captures device and app details once, at construction: the Android ID, the Firebase push token,
 * a Bluetooth flag of 1 or 0 from DeviceMetrics, fixed app version, build and package strings,
 * manufacturer plus model, and the OS release with its SDK level. Only locationStatus can change
 * afterwards; it stays NOT_SET (-1) until setLocationStatus stores 0 or 1.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IntRange;

import com.google.firebase.iid.FirebaseInstanceId;

import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;

public class DeviceInformation {

  public static final int NOT_SET = -1;

  public final String deviceId;
  public final String pushToken;
  public final int deviceTypeId = 2;
  public final int bluetoothStatus;
  public int locationStatus = NOT_SET;
  public final String appVersion;
  public final String appBuild;
  public final String model;
  public final String osVersion;
  public final String packageName;

  public DeviceInformation(Context context) {
    this.deviceId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    this.pushToken = FirebaseInstanceId.getInstance().getToken();
    this.bluetoothStatus = DeviceMetrics.isBluetoothEnabled() ? 1 : 0;
    this.appVersion = "5.8.5 (94)";
    this.appBuild = String.valueOf(5080594);
    this.model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    this.osVersion = android.os.Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    this.packageName = "prilatia.net.optixapp.workup";
  }

  public void setLocationStatus(@IntRange(from = 0, to = 1) int status) {
    this.locationStatus = status;
  }
}
