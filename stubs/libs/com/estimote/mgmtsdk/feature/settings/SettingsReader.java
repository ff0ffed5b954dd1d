// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): reads several
// settings of the connected device in one go, each under a key the caller chooses.
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsReader {

    private final DeviceConnection connection;
    private final Map<Object, DeviceSetting<?>> requested = new LinkedHashMap<>();

    public SettingsReader(DeviceConnection connection) {
        this.connection = connection;
    }

    public SettingsReader get(Object key, DeviceSetting<?> setting) {
        requested.put(key, setting);
        return this;
    }

    public void read(final SettingCallback<Map<Object, Object>> callback) {
        final Map<Object, DeviceSetting<?>> settings = new LinkedHashMap<>(requested);
        connection.post(new Runnable() {
            @Override
            public void run() {
                Map<Object, Object> values = new HashMap<>();
                try {
                    for (Map.Entry<Object, DeviceSetting<?>> entry : settings.entrySet()) {
                        values.put(entry.getKey(), connection.read(entry.getValue()));
                    }
                } catch (DeviceConnectionException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(values);
            }
        });
    }
}
