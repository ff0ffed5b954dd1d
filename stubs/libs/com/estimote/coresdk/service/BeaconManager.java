// Stand-in for the Estimote device SDK (coresdk, not served by the registry): the manager that
// connects to the SDK's scanning service and discovers configurable devices. There is no device
// radio behind this stand-in: connecting reports ready at once on the main thread, and a running
// discovery reports the devices in NEARBY once a scan cycle (every second), as a scan would.
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface ConfigurableDevicesListener {
        void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices);
    }

    /**
     * The configurable devices in radio range of the phone (the edge a test feeds: a device appears
     * when added, is gone when removed).
     */
    public static final List<ConfigurableDevice> NEARBY = new CopyOnWriteArrayList<>();

    private static final long SCAN_CYCLE_MILLIS = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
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

    public void disconnect() {
        connected = false;
    }

    public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
        this.configurableDevicesListener = listener;
    }

    public void startConfigurableDevicesDiscovery() {
        if (!discovering) {
            discovering = true;
            mainHandler.post(scanCycle);
        }
    }

    public void stopConfigurableDevicesDiscovery() {
        discovering = false;
        mainHandler.removeCallbacks(scanCycle);
    }

    /**
     * One scan cycle: reports the devices in range found so far (a list, possibly empty), then
     * scans again while discovery runs.
     */
    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            if (!discovering) {
                return;
            }
            if (connected && configurableDevicesListener != null) {
                configurableDevicesListener.onConfigurableDevicesFound(new ArrayList<>(NEARBY));
            }
            mainHandler.postDelayed(this, SCAN_CYCLE_MILLIS);
        }
    };
}
