// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): connection events
// of one device connection.
package com.estimote.mgmtsdk.connection.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface DeviceConnectionCallback {

    void onConnected();

    void onDisconnected();

    void onConnectionFailed(DeviceConnectionException e);
}
