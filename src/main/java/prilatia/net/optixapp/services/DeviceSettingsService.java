/*
 * Reports to the server whether location can be used on this device, and only for a signed-in
 * user. It blocks for a location-settings check, then sets location status to 1 if location is
 * both present and usable and fine-location permission is granted, and to 0 otherwise. The device
 * info is then sent through the user repository. A failure at any step is swallowed, so nothing is
 * sent.
 */
package prilatia.net.optixapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.location.LocationSettingsResponse;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.dataModels.DeviceInformation;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;

public class DeviceSettingsService extends JobIntentService {

  static final int JOB_ID = 1003;

  @Inject
  UserRepository userRepository;

  public static void sync(Context context) {
    enqueueWork(context, DeviceSettingsService.class, JOB_ID, new Intent(context, DeviceSettingsService.class));
  }

  @Override
  protected void onHandleWork(@NonNull Intent work) {
    // Returns before injection, so no repository is obtained while logged out.
    if (!APIAuthService.isLoggedIn(this)) {
      return;
    }

    PrilatiaApplication.appComponent(this).inject(this);

    RxLocationProvider rxLocationProvider = new RxLocationProvider(this);
    try {
      LocationSettingsResponse locationSettings = rxLocationProvider.checkLocationSettings().blockingGet();
      DeviceInformation mDeviceInfo = new DeviceInformation(this);

      // Both must hold: location that is present but not usable counts as disabled.
      boolean isLocationServiceEnabled = locationSettings.getLocationSettingsStates().isLocationPresent() &&
              locationSettings.getLocationSettingsStates().isLocationUsable();

      boolean fineLocationPerm = DeviceMetrics.hasFineLocationPermissionGranted(this);

      // Example: location is on but fine-location permission is denied, so 1 AND 0 gives a status
      // of 0.
      mDeviceInfo.setLocationStatus(isLocationServiceEnabled && fineLocationPerm ? 1 : 0);

      // Blocks so the update finishes, or throws into the catch, before onHandleWork returns.
      userRepository.updateDeviceInfo(mDeviceInfo).blockingGet();
    } catch (Throwable y) {
      // failures are ignored
    }
  }
}
