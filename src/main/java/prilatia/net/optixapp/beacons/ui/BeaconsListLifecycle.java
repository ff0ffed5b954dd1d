/*
 * Declares the contract between the beacon list screen and its view model. The view model loads
 * beacons with a filter and a force-refresh flag and applies text searches. The view receives the
 * resulting rows along with refresh, Bluetooth, permission and feature-missing states.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsListLifecycle {
    /**
     * Source-retained `IntDef` that limits filter arguments to the two constants below, checked by
     * lint only, not at runtime.
     */
    @IntDef({FILTER_ALL, FILTER_IN_RANGE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Filter {
    }

    int FILTER_ALL = 1;
    int FILTER_IN_RANGE = 2;

    interface View extends Lifecycle.View {

        void showBeacons(@NonNull List<BeaconsListItem> items);

        void showEnableBluetoothWarning(boolean show);

        void showMissingPermissions(@NonNull String... permissions);

        void showRefreshing(boolean refreshing);

        void showPresenceFeatureMissing();
    }

    interface ViewModel extends Lifecycle.ViewModel {

        boolean startWithForceRefresh(Intent intent);

        void loadBeacons(@Filter int filter, boolean forceRefresh);

        void searchBeacons(@Nullable String query);
    }
}
