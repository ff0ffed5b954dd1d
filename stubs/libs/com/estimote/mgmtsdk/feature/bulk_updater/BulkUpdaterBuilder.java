// Stand-in for the Estimote management SDK (mgmtsdk, not served by the registry): configures a
// BulkUpdater.
package com.estimote.mgmtsdk.feature.bulk_updater;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class BulkUpdaterBuilder {

    private final Context context;
    private long cloudFetchIntervalMillis = TimeUnit.SECONDS.toMillis(10);
    private boolean firmwareUpdate;
    private int retryCount = 1;
    private long timeoutMillis;

    public BulkUpdaterBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public BulkUpdaterBuilder withCloudFetchInterval(long interval, TimeUnit unit) {
        this.cloudFetchIntervalMillis = unit.toMillis(interval);
        return this;
    }

    public BulkUpdaterBuilder withFirmwareUpdate() {
        this.firmwareUpdate = true;
        return this;
    }

    public BulkUpdaterBuilder withRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 0 means no timeout.
     */
    public BulkUpdaterBuilder withTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public BulkUpdater build() {
        return new BulkUpdater(context, cloudFetchIntervalMillis, firmwareUpdate, retryCount, timeoutMillis);
    }
}
