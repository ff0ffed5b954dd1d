// Stand-in for the Estimote device SDK (coresdk, not served by the registry): the SDK's exception type.
package com.estimote.coresdk.common.exception;

public class EstimoteException extends Exception {

    public EstimoteException(String message) {
        super(message);
    }

    public EstimoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
