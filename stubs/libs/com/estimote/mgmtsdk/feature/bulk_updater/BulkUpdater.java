// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): brings the found
// devices up to date with their cloud settings and firmware. There is no Estimote cloud here, so no
// device has anything pending: each one is reported as up to date, then the run finishes. Callbacks
// run on the main thread.
package com.estimote.mgmtsdk.feature.bulk_updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;

public class BulkUpdater {

    public enum Status {
        PENDING_UPDATE,
        UPDATING,
        SUCCEED,
        FAILED,
        OUT_OF_RANGE
    }

    public interface BulkUpdaterCallback {
        void onDeviceStatusChange(ConfigurableDevice device, Status status, String message);

        void onFinished();

        void onError(EstimoteException e);
    }

    private final Context context;
    /**
     * The four settings from the builder are stored but never read in this stub, whereas the real
     * updater applies them to its cloud fetches, firmware updates, retries and timeout.
     */
    private final long cloudFetchIntervalMillis;
    private final boolean firmwareUpdate;
    private final int retryCount;
    private final long timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConfigurableDevice> devices = new ArrayList<>();
    private boolean running;
    private boolean destroyed;

    BulkUpdater(Context context, long cloudFetchIntervalMillis, boolean firmwareUpdate, int retryCount, long timeoutMillis) {
        this.context = context;
        this.cloudFetchIntervalMillis = cloudFetchIntervalMillis;
        this.firmwareUpdate = firmwareUpdate;
        this.retryCount = retryCount;
        this.timeoutMillis = timeoutMillis;
    }

    public void onDevicesFound(List<ConfigurableDevice> foundDevices) {
        synchronized (devices) {
            for (ConfigurableDevice device : foundDevices) {
                if (!devices.contains(device)) {
                    devices.add(device);
                }
            }
        }
    }

    public void start(final BulkUpdaterCallback callback) {
        if (destroyed) {
            throw new IllegalArgumentException("BulkUpdater has been destroyed.");
        }
        running = true;
        final List<ConfigurableDevice> toUpdate;
        synchronized (devices) {
            toUpdate = new ArrayList<>(devices);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigurableDevice device : toUpdate) {
                    if (!running) {
                        return;
                    }
                    // Each device gets just this one status here, and the stub never reports
                    // PENDING_UPDATE, UPDATING, FAILED or OUT_OF_RANGE and never calls onError.
                    callback.onDeviceStatusChange(device, Status.SUCCEED, "Device is up to date.");
                }
                if (running) {
                    running = false;
                    callback.onFinished();
                }
            }
        });
    }

    public void stop() {
        running = false;
    }

    public void destroy() {
        if (destroyed) {
            throw new IllegalArgumentException("BulkUpdater has already been destroyed.");
        }
        running = false;
        destroyed = true;
        synchronized (devices) {
            devices.clear();
        }
    }
}
