/*
 * Contract between the beacon setup screen and its view model. The view model drives View: it
 * delivers floor plans and loading state, reports errors and edit completion, and reads the placed
 * position. The activity drives ViewModel for the intent state, range, workspace, and the add or
 * update calls. The attach and detach calls the activity makes come from the Lifecycle parents.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.List;

import prilatia.net.optixapp.beacons.floorPlan.FloorPlan;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Package-private, so only types in this package can implement or use it.
 */
interface BeaconsSetupLifecycle {
    interface View extends Lifecycle.View {
        void refreshLayout(List<FloorPlan> entries);

        /**
         * The activity returns 0 from these three getters when no floor plan fragment is shown.
         */
        int getFloorPlanId();

        float getLocationX();

        float getLocationY();

        void showRefreshing(boolean showRefreshing, boolean isPullToRefresh);

        void showError(int reqCode, String errorTitle, String errorMessage);

        void finishEdit(DashboardBeacon beacon);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void initState(Intent intent);

        void getFloorPlans();

        Workspace getWorkspaceFromId(int id);

        DashboardBeacon getBeacon();

        int getBoundaryRange();

        void setBoundaryRange(int boundaryRange);

        /**
         * The activity treats ids above -1 as set; addBeacon refuses to save otherwise.
         */
        int getWorkspaceId();

        void setWorkspaceId(int workspaceId);

        void addBeacon(ConfigurableDevice beacon);

        /**
         * This and the next method are inverses between seek bar steps of 0 to 5 and the boundary
         * range in meters.
         */
        int convertProgressToRange(int progress);

        int convertRangeToProgress(int boundaryRange);

        void setBeaconInformation(float boundaryRange, int workspaceId);

        /**
         * True when the spinner has a leading prompt row, which shifts every plan's position by
         * one.
         */
        boolean getHasChooseFloorSpinner();

        String getBeaconName();

        ConfigurableDevice getDevice();

        void updateBeaconWeb(DashboardBeacon beacon);
    }
}
