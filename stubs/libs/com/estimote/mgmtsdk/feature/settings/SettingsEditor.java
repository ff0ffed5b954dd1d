// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): collects setting
// values and writes them to the connected device in one commit.
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsEditor {

    private final DeviceConnection connection;
    private final Map<DeviceSetting<?>, Object> pending = new LinkedHashMap<>();

    public SettingsEditor(DeviceConnection connection) {
        this.connection = connection;
    }

    public <T> SettingsEditor set(DeviceSetting<T> setting, T value) {
        pending.put(setting, value);
        return this;
    }

    /**
     * onSuccess gets no value (null).
     */
    @SuppressWarnings("unchecked")
    public void commit(final SettingCallback callback) {
        final Map<DeviceSetting<?>, Object> values = new LinkedHashMap<>(pending);
        pending.clear();
        connection.post(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.write(values);
                    callback.onSuccess(null);
                } catch (DeviceConnectionException e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
