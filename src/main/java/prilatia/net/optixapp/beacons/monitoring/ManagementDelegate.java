/*
 * Contract for managing physical beacons as reactive streams. It covers connecting to the beacon
 * service, discovering and bulk-updating devices, and connecting to one device to write, read and
 * sync its settings. Stop calls release discovery, the device connection and the bulk updater.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.beacons.model.NextBeacon;

public interface ManagementDelegate {

    Flowable<BeaconManager> connectObservable();

    Flowable<List<ConfigurableDevice>> findDevice();

    Flowable<List<ConfigurableDevice>> updateDevices(Context ctx, List<ConfigurableDevice> configurableDevices);

    Flowable<ConfigurableDevice> connectToDevice(final ConfigurableDevice device);

    Flowable<NextBeacon> updateDeviceSettings(final ConfigurableDevice configurableDevice, NextBeacon nextBeacon);

    Flowable<NextBeacon> readDeviceSettings();

    Flowable<NextBeacon> syncSettings(final NextBeacon nextBeacon);

    void stopFindingDevice();

    void stopDeviceConnection();

    void stopBulkUpdater();


}
