/*
 * Finds the nearest beacon and connects to it, reporting progress to an attached view. Attaching a
 * view calls connect. connect checks the beacons feature and opens the beacon manager through the
 * management delegate. Each manager emission starts a scan in getDevices. The first scan list
 * whose nearest device is estimated closer than 1.0 stops scanning and starts connectToDevice.
 * Status 0, 1 and 2 are sent in that order as these steps begin. All subscriptions share one
 * CompositeDisposable, which is cleared on detach.
 */
package prilatia.net.optixapp.beacons.ui;

import android.support.annotation.NonNull;

import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration;
import prilatia.net.optixapp.beacons.monitoring.EstimoteManagementDelegate;
import prilatia.net.optixapp.beacons.monitoring.ManagementDelegate;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Lifecycle;

class BeaconsRadarViewModel implements BeaconsRadarLifecycle.ViewModel {

  private final PrilatiaApplication app;
  private ManagementDelegate managementDelegate;
  private BeaconsRadarLifecycle.View view;
  private final CompositeDisposable disposables = new CompositeDisposable();

  private boolean connecting = false;
  int counter = 0;

  BeaconsRadarViewModel(PrilatiaApplication app) {
    this.app = app;
    // Built once per view model; its factory declares IllegalStateException, so construction can
    // fail here.
    this.managementDelegate = getManagementDelegate();
  }

  @Override public void onViewAttached(@NonNull Lifecycle.View view) {
    this.view = (BeaconsRadarLifecycle.View) view;
    connect();
  }

  /**
   * Clearing the disposables ends every pending subscription. Resetting connecting lets the next
   * attach connect again, and the null view makes any late callback skip the view.
   */
  @Override public void onViewDetached() {
    managementDelegate.stopFindingDevice();
    disposables.clear();
    connecting = false;
    view = null;
  }

  private ManagementDelegate getManagementDelegate() throws IllegalStateException {
    return EstimoteManagementDelegate.create(app, EstimoteConfiguration.getInstance(app));
  }

  @Override public void connect() {
    // Without the beacons feature, the view is told and no connection is attempted.
    if (!Features.with(app)
        .hasFeature("feature.beacons")) {
      view.showPresenceFeatureMissing();
      return;
    }
    if (view != null) {
      view.setConnectionStatus(0);
    }

    // Ends any earlier device connection first, so a repeated connect starts from a disconnected
    // state.
    managementDelegate.stopDeviceConnection();
    disposables.add(managementDelegate.connectObservable().subscribeWith(new ResourceSubscriber<BeaconManager>() {
      @Override public void onNext(BeaconManager beaconManager) {
        getDevices();
      }

      @Override public void onError(Throwable t) {
        managementDelegate.stopDeviceConnection();
        if (view != null) {
          // All three failure paths report the same id 999 and title, with the throwable's message
          // as detail.
          view.showError(999, app.getString(R.string.BeaconRadar_device_connection_error),
              t.getMessage());
        }
      }

      @Override public void onComplete() {
      }
    }));
  }

  private void getDevices() {

    if (view != null) {
      view.setConnectionStatus(1);
    }
    disposables.add(managementDelegate.findDevice().subscribeWith(new ResourceSubscriber<List<ConfigurableDevice>>() {
      @Override public void onNext(@NonNull List<ConfigurableDevice> configurableDevices) {
        ConfigurableDevice closestDevice = getClosestDevice(configurableDevices);
        if (closestDevice != null) {
          // Scans keep emitting lists; without this flag, a list arriving before scanning stops
          // could start a second connection.
          if (!connecting) {
            managementDelegate.stopFindingDevice();
            if (view != null) {
              view.setConnectionStatus(2);
            }
            connecting = true;
            connectToDevice(closestDevice);
          }
        }
      }

      @Override public void onError(@NonNull Throwable t) {
        connecting = false;
        managementDelegate.stopDeviceConnection();
        if (view != null) {
          view.showError(999, app.getString(R.string.BeaconRadar_device_connection_error),
              t.getMessage());
        }
      }

      @Override public void onComplete() {
      }
    }));
  }

  private void connectToDevice(ConfigurableDevice closestDevice) {
    disposables.add(managementDelegate.connectToDevice(closestDevice)
        .subscribeWith(new ResourceSubscriber<ConfigurableDevice>() {
          @Override public void onNext(@NonNull ConfigurableDevice configurableDevice) {
            // Cleared on success, so a later scan is able to start another connection.
            connecting = false;
            if (view != null) {
              view.deviceConnected(true, configurableDevice);
            }
          }

          @Override public void onError(@NonNull Throwable t) {
            connecting = false;
            managementDelegate.stopDeviceConnection();
            if (view != null) {
              view.showError(999, app.getString(R.string.BeaconRadar_device_connection_error),
                  t.getMessage());
            }
          }

          @Override public void onComplete() {
          }
        }));
  }

  /**
   * Returns the device with the smallest accuracy estimate, the first device seeding the minimum.
   * Example: estimates 2.3, 0.8 and 1.4 give 2.3, then 0.8, which stays; 0.8 < 1.0, so the second
   * device is returned. An empty list leaves the device null, so null comes back.
   */
  private ConfigurableDevice getClosestDevice(List<ConfigurableDevice> configurableDevices) {
    double acs = 0.0;
    ConfigurableDevice closest90Device = null;
    for (ConfigurableDevice device : configurableDevices) {
      if (closest90Device == null) {
        acs = RegionUtils.computeAccuracy(device.rssi,
            AppUtil.getMeasuredPower(device.txPower));
        closest90Device = device;
      }
      double ac = RegionUtils.computeAccuracy(device.rssi,
          AppUtil.getMeasuredPower(device.txPower));
      if (acs > ac) {
        closest90Device = device;
        acs = ac;
      }
    }

    // Only a device estimated closer than 1.0 is accepted
    if (acs < 1.0) {
      return closest90Device;
    }
    return null;
  }

  /**
   * Ends only the device connection; scanning and subscriptions stay active until onViewDetached.
   */
  @Override public void stopDeviceConnection() {
    BeaconsLog.i("Beacon connection destroyed");
    managementDelegate.stopDeviceConnection();
  }
}
