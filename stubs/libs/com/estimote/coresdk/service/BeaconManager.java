// Stand-in for the Estimote device SDK (coresdk, not served by the registry): the manager that
// connects to the SDK's scanning service and discovers configurable devices. There is no device
// radio behind this stand-in: connecting reports ready at once on the main thread, and each
// discovery run reports the devices it knows (none unless added with onDevicesScanned).
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface ConfigurableDevicesListener {
        void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConfigurableDevice> scannedDevices = new ArrayList<>();
    private ConfigurableDevicesListener configurableDevicesListener;
    private boolean connected;
    private boolean discovering;

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect(final ServiceReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                callback.onServiceReady();
            }
        });
    }

    public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
        this.configurableDevicesListener = listener;
    }

    public void startConfigurableDevicesDiscovery() {
        discovering = true;
        deliverDevices();
    }

    public void stopConfigurableDevicesDiscovery() {
        discovering = false;
    }

    /**
     * Feeds the result of a scan to a running discovery.
     */
    public void onDevicesScanned(List<ConfigurableDevice> devices) {
        synchronized (scannedDevices) {
            scannedDevices.clear();
            scannedDevices.addAll(devices);
        }
        deliverDevices();
    }

    private void deliverDevices() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected || !discovering || configurableDevicesListener == null) {
                    return;
                }
                List<ConfigurableDevice> devices;
                synchronized (scannedDevices) {
                    devices = new ArrayList<>(scannedDevices);
                }
                configurableDevicesListener.onConfigurableDevicesFound(devices);
            }
        });
    }
}
