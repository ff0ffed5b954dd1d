/*
 * Contract between the beacon radar screen and its view model: the view model connects and finds
 * devices, and reports status, the connected device, errors or a missing feature to the view.
 */
package prilatia.net.optixapp.beacons.ui;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsRadarLifecycle {

  interface View extends Lifecycle.View {
    void setConnectionStatus(int status);

    void deviceConnected(boolean isConnected, ConfigurableDevice device);

    void showPresenceFeatureMissing();

    void showError(int id, String title, String message);
  }

  interface ViewModel extends Lifecycle.ViewModel {

    void connect();

    void stopDeviceConnection();
  }
}
