// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): hands out
// connections to configurable devices. There is no device radio behind it: the service is ready at
// once (on the main thread), and each device's settings live in memory for the life of the process,
// so what one connection writes the next one reads back.
package com.estimote.mgmtsdk.connection.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.HashMap;
import java.util.Map;

public class DeviceConnectionProvider {

    public interface ConnectionProviderCallback {
        void onConnectedToService();
    }

    /**
     * What each device holds, by device id: the settings written to it over a connection (setting
     * name -> value), as a test would find them on the device.
     */
    public static final Map<String, Map<String, Object>> DEVICE_SETTINGS = new HashMap<>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connectedToService;

    public DeviceConnectionProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connectToService(final ConnectionProviderCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectedToService = true;
                callback.onConnectedToService();
            }
        });
    }

    public DeviceConnection getConnection(ConfigurableDevice device) {
        if (!connectedToService) {
            throw new IllegalStateException("Not connected to the device connection service.");
        }
        Map<String, Object> settings;
        synchronized (DEVICE_SETTINGS) {
            settings = DEVICE_SETTINGS.get(device.deviceId);
            if (settings == null) {
                settings = new HashMap<>();
                DEVICE_SETTINGS.put(device.deviceId, settings);
            }
        }
        return new DeviceConnection(device, settings, mainHandler);
    }

    public void destroy() {
        connectedToService = false;
    }
}
