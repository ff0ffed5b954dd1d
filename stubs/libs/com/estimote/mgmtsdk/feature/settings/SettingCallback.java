// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): the result of a
// settings write or read.
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface SettingCallback<T> {

    void onSuccess(T value);

    void onFailure(DeviceConnectionException e);
}
