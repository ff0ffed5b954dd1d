/*
 * Declares the contract between the beacon edit screen and its view model. The view model holds
 * the beacon, distance and workspace state and performs deletes and workspace lookups. The view
 * renders the location row, loading state and errors and closes the screen with a result.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;

import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsEditLifecycle {

    interface ViewModel extends prilatia.net.optixapp.utilities.Lifecycle.ViewModel {
        void initState(final Intent intent);

        double getDistance();

        int getWorkspaceId();

        void setWorkspaceId(final int wizard_workspace_id);

        DashboardBeacon getDashboardBeacon();

        void setDashboardBeacon(DashboardBeacon dashboardBeacon);

        void getWorkspaceFromId(final int id);

        void deleteBeacon(int beaconId);
    }

    interface View extends Lifecycle.View {
        void updateLocationLayout(String title, String image);

        void finishActivity();

        /**
         * BeaconsEditActivity passes the second flag to its loading-screen helpers as the
         * countdown option.
         */
        void showRefreshing(boolean refreshing, boolean duration);

        void setIntent();

        void showError(int code, final String title, final String message);
    }
}
