// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): the error given
// when a device connection or a settings operation fails.
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.common.exception.EstimoteException;

public class DeviceConnectionException extends EstimoteException {

    public DeviceConnectionException(String message) {
        super(message);
    }
}
