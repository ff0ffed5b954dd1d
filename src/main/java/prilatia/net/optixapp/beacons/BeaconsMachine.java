package prilatia.net.optixapp.beacons;

import android.content.Context;
import android.support.annotation.Nullable;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.geofence.GeoFenceInitializer;
import prilatia.net.optixapp.beacons.monitoring.RangingAlarm;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;
import prilatia.net.optixapp.beacons.service.ReportingService;
import prilatia.net.optixapp.beacons.service.WifiService;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * The one place that starts and stops presence detection: beacon ranging and region monitoring,
 * the fallback ranging alarm, venue Wi-Fi detection, geofences and presence reporting. The beacon
 * region is the UUID of the venue's beacons, stored on the device; nothing ranges without it.
 */
public final class BeaconsMachine {

    private BeaconsMachine() {
        throw new AssertionError("Not instances!");
    }

    /**
     * Starts whatever the venue's features ask for: ranging with the beacons feature, otherwise a
     * single presence report with location reporting; Wi-Fi detection and geofences with either.
     */
    public static void powerUp(final Context context) {
        final Context appContext = context.getApplicationContext();
        final Features features = Features.with(appContext);
        final boolean beacons = features.hasFeature("feature.beacons");
        final boolean locationReporting = features.hasFeature("feature.location_reporting");

        if (!beacons && !locationReporting) {
            BeaconsLog.w("Venue has neither beacons nor location reporting turned on. Nothing to power up.");
            return;
        }

        BeaconsLog.i("Powering up presence detection.");
        if (beacons) {
            startBeaconRanging(appContext);
        } else {
            report(appContext);
        }

        WifiService.start(appContext);

        // The geofences need the venue locations, which come from the cache when there is one.
        PrilatiaApplication.appComponent(appContext).venueRepository()
                .getLocations(false)
                .firstElement()
                .subscribe(new Consumer<List<VenueLocation>>() {
                    @Override
                    public void accept(@NonNull List<VenueLocation> venueLocations) throws Exception {
                        GeoFenceInitializer.initialize(appContext, new ArrayList<>(venueLocations));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BeaconsLog.e(throwable, "Could not load venue locations for geofences.");
                    }
                });
    }

    /**
     * Stops ranging, monitoring, the fallback alarm, Wi-Fi detection and reporting, and forgets the
     * beacon region. Geofences are released separately (GeoFenceInitializer.release).
     */
    public static void shutdown(Context context) {
        final Context appContext = context.getApplicationContext();
        BeaconsLog.i("Shutting down presence detection.");
        RangingAlarm.setAlarm(appContext, RangingAlarm.NEVER);
        // Stops the ranging service as well.
        BeaconsMonitoringService.stop(appContext);
        WifiService.stop(appContext);
        ReportingService.stop(appContext);
        PersistenceUtil.clearVenueRegionUUID(appContext);
    }

    /**
     * Stores the UUID of the venue's beacons as the region to range and monitor. A venue without
     * beacons shuts the machine down; a changed region restarts ranging on the new one.
     */
    public static void setRegionForVenue(Context context, @Nullable List<Workspace> workspaces) {
        final Context appContext = context.getApplicationContext();
        UUID regionUUID = null;
        if (workspaces != null) {
            for (Workspace workspace : workspaces) {
                List<DashboardBeacon> beacons = workspace.getBeacons();
                if (beacons != null && !beacons.isEmpty()) {
                    regionUUID = beacons.get(0).getUuid();
                    break;
                }
            }
        }

        if (regionUUID == null) {
            BeaconsLog.w("Venue has no beacons assigned to its workspaces.");
            shutdown(appContext);
            return;
        }

        String previousUUID = PersistenceUtil.getVenueRegionUUID(appContext);
        PersistenceUtil.setVenueRegionUUID(appContext, regionUUID.toString());
        BeaconsLog.i("Beacon region for venue: %s", regionUUID.toString());

        if (!regionUUID.toString().equalsIgnoreCase(previousUUID)) {
            restartBeaconsRanging(appContext);
        }
    }

    /**
     * The stored beacon region, or null when none is stored (or it is not a valid UUID).
     */
    @Nullable
    public static UUID getRegionUUID(Context context) {
        String regionUUID = PersistenceUtil.getVenueRegionUUID(context.getApplicationContext());
        if (regionUUID == null) {
            return null;
        }
        try {
            return UUID.fromString(regionUUID);
        } catch (IllegalArgumentException e) {
            BeaconsLog.e(e, "Stored beacon region is not a valid UUID: %s", regionUUID);
            return null;
        }
    }

    /**
     * Starts the ranging service (a running one ignores the call) and sets the fallback alarm that
     * starts ranging again later.
     */
    public static void startBeaconRanging(Context context) {
        final Context appContext = context.getApplicationContext();
        if (getRegionUUID(appContext) == null) {
            BeaconsLog.w("No beacon region stored for the venue. Ranging not started.");
            return;
        }
        BeaconsRangingService.start(appContext);
        RangingAlarm.setAlarm(appContext, RangingAlarm.EVERY_FIFTEEN_MINUTES);
    }

    /**
     * Stops a running ranging service and starts a fresh one, so it picks its interval anew.
     */
    public static void restartBeaconsRanging(Context context) {
        final Context appContext = context.getApplicationContext();
        if (getRegionUUID(appContext) == null) {
            BeaconsLog.w("No beacon region stored for the venue. Ranging not restarted.");
            return;
        }
        BeaconsRangingService.stop(appContext);
        startBeaconRanging(appContext);
    }

    /**
     * Ranging gives up: the ranging service stops and region monitoring takes over, restarting
     * ranging once the region is entered. The fallback alarm stays set.
     */
    public static void stopBeaconRanging(Context context) {
        final Context appContext = context.getApplicationContext();
        BeaconsRangingService.stop(appContext);
        if (getRegionUUID(appContext) != null) {
            BeaconsMonitoringService.start(appContext);
        }
    }

    /**
     * Queues one presence report.
     */
    public static void report(Context context) {
        ReportingService.start(context.getApplicationContext());
    }
}
