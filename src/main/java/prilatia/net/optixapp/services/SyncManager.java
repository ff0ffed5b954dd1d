/*
 * Static entry points that start or schedule the app's background syncs through JobScheduler and
 * each service's own sync method. syncAllNow starts every sync at once, but only for a logged-in
 * user. scheduleDailySync replaces job 1 with a persisted periodic SyncJob that needs charging and
 * an unmetered network. cancelDailySync cancels all of this app's jobs, not only job 1.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService;
import prilatia.net.optixapp.venue.WorkspacesSyncService;

import timber.log.Timber;

/**
 * Manager providing methods for requesting background synchronization.
 */
public class SyncManager {

    /**
     * Twelve hours is 43,200,000 ms, which fits in an int without overflow.
     */
    private static final int INTERVAL_HALF_A_DAY = (int) TimeUnit.HOURS.toMillis(12);

    /**
     * Private so the class is used only through its static methods.
     */
    private SyncManager() {
    }

    public static void scheduleDailySync(Context context) {
        scheduleDailyWhenWifiAndCharging(context);
    }

    public static void syncAllNow(Context context) {
        // Without a logged-in user none of the syncs below is started.
        if (!APIAuthService.isLoggedIn(context)) return;

        ConnectService.sync(context);
        InvoiceService.sync(context);
        PlansService.sync(context);
        DeviceSettingsService.sync(context);
        WorkspacesSyncService.sync(context);
        ActiveOnBoardingCheckService.start(context);
        UnverifiedPaymentService.sync(context);
        WorkspacesFilterSyncService.sync(context);
    }

    public static void syncWorkspaces(Context context) {
        WorkspacesSyncService.sync(context);
    }

    public static void syncWorkspacesFilters(Context context) {
        WorkspacesFilterSyncService.sync(context);
    }

    public static void syncDeviceSettings(Context context) {
        DeviceSettingsService.sync(context);
    }

    /**
     * Returns true only when a workspace sync was started because no venue location is stored yet.
     */
    public static boolean maybeSyncLocations(Context context) {
        // -1 means no location has been selected yet
        if (-1 == PersistenceUtil.getSelectedVenueLocationId(context)) {
            WorkspacesSyncService.Companion.sync(context);
            return true;
        } else {
            return false;
        }
    }

    private static void scheduleDailyWhenWifiAndCharging(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Drops any earlier job 1 so that only the newly built definition remains.
        scheduler.cancel(1);

        // Runs about every 12 hours while charging and on an unmetered network, and because it is
        // persisted it stays scheduled after a reboot.
        JobInfo syncSettingsJob = new JobInfo.Builder(1,
                new ComponentName(context, SyncJob.class))
                .setPeriodic(INTERVAL_HALF_A_DAY)
                .setPersisted(true)
                .setRequiresCharging(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .build();

        scheduler.schedule(syncSettingsJob);
        Timber.tag("optix.jobs-scheduler").d("New daily job scheduled - device-setting-sync-job");
    }

    public static void cancelDailySync(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll also removes one-off jobs such as PlansService's job 1006, not just the
        // periodic sync.
        scheduler.cancelAll();
    }
}
