// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): an open connection
// to one configurable device, through which its settings are edited, read and synced. The device's
// settings are the in-memory map handed over by DeviceConnectionProvider; callbacks run on the main
// thread. Connecting fails for a device not in range (BeaconManager.NEARBY). There is no Estimote
// cloud, so syncing only confirms.
package com.estimote.mgmtsdk.connection.api;

import android.os.Handler;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettings;
import com.estimote.mgmtsdk.feature.settings.SettingsEditor;

import java.util.Map;

public class DeviceConnection {

    public interface SyncSettingsCallback {
        void onSuccess();

        void onError(DeviceConnectionException e);
    }

    public final DeviceSettings settings = new DeviceSettings();

    private final ConfigurableDevice device;
    private final Map<String, Object> deviceSettings;
    private final Handler handler;
    private DeviceConnectionCallback callback;
    private boolean connected;

    DeviceConnection(ConfigurableDevice device, Map<String, Object> deviceSettings, Handler handler) {
        this.device = device;
        this.deviceSettings = deviceSettings;
        this.handler = handler;
    }

    public void connect(final DeviceConnectionCallback callback) {
        this.callback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!BeaconManager.NEARBY.contains(device)) {
                    callback.onConnectionFailed(new DeviceConnectionException("Device " + device.deviceId + " is out of range."));
                    return;
                }
                connected = true;
                callback.onConnected();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public SettingsEditor edit() {
        return new SettingsEditor(this);
    }

    public void syncSettings(final SyncSettingsCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onSuccess();
                } else {
                    callback.onError(new DeviceConnectionException("Device " + device.deviceId + " is not connected."));
                }
            }
        });
    }

    public void destroy() {
        boolean wasConnected = connected;
        connected = false;
        if (wasConnected && callback != null) {
            final DeviceConnectionCallback disconnected = callback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnected.onDisconnected();
                }
            });
        }
        callback = null;
    }

    /**
     * Writes the values to the device at once, or fails as a whole when not connected. Used by
     * SettingsEditor.
     */
    public void write(Map<DeviceSetting<?>, Object> values) throws DeviceConnectionException {
        if (!connected) {
            throw new DeviceConnectionException("Device " + device.deviceId + " is not connected.");
        }
        synchronized (deviceSettings) {
            for (Map.Entry<DeviceSetting<?>, Object> entry : values.entrySet()) {
                deviceSettings.put(entry.getKey().getName(), entry.getValue());
            }
        }
    }

    /**
     * The device's value of a setting, or the setting's default when it was never written. Used by
     * SettingsReader.
     */
    public <T> T read(DeviceSetting<T> setting) throws DeviceConnectionException {
        if (!connected) {
            throw new DeviceConnectionException("Device " + device.deviceId + " is not connected.");
        }
        synchronized (deviceSettings) {
            Object value = deviceSettings.get(setting.getName());
            return value != null ? setting.getType().cast(value) : setting.getDefaultValue();
        }
    }

    /**
     * Posts work to the thread the callbacks run on. Used by SettingsEditor and SettingsReader.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
