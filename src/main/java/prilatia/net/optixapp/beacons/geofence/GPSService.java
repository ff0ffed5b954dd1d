/*
 * Runs one GPS check per start: it gets a location, tests it against the venue locations from
 * VenueRepository, and acts on the answer. When the location falls inside any venue radius and the
 * beacon monitoring service is not running, beacon ranging starts; silent mode is set from the
 * result either way. After a result or an error it re-arms GPSAlarm for an hour and stops itself,
 * so the alarm and this service form a repeating cycle. The current subscription is the only
 * shared state and is disposed on each restart and on destroy.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class GPSService extends Service {

    static int GPS_NOTIFICATION_ID = 10033;

    /**
     * Does nothing unless the location reporting feature is on. From Android O the service is
     * started as a foreground service, which is why onCreate builds a foreground notification on
     * those versions. Any exception from starting is logged and swallowed, so callers such as the
     * alarm receiver do not fail.
     */
    public static void start(Context context) {

        // If there is no geolocation - no point to start the service.
        if (!Features.with(context).hasFeature("feature.location_reporting")) {
            return;
        }

        try {
            Intent service = new Intent(context, GPSService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } catch (Exception e) {
            BeaconsLog.e("GPS service crashed");
        }
    }

    public static void stop(Context context) {
        try {
            context.stopService(new Intent(context, GPSService.class));
        } catch (Exception e) {
            BeaconsLog.e("GPS service crashed");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; any bind attempt throws.
        throw new IllegalArgumentException("No binding");
    }

    private Disposable disposable;
    private RxLocationProvider locationProvider;

    @Inject
    MeasurementsStorage measurementsStorage;
    @Inject
    VenueRepository venueRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        BeaconsLog.i("Manual location updates service has been invoked.");
        locationProvider = new RxLocationProvider(this);
        // Injection fills venueRepository, which withinVenueRadius reads, so it has to happen
        // before restart is reached from onStartCommand.
        PrilatiaApplication.appComponent(this).inject(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.buildForegroundNotification(
                    this,
                    "optixapp.BEACON_GPS",
                    "GPS coordinates notification",
                    "Using GPS coordinates for presence data",
                    "GPS coordinates help identify your location",
                    GPS_NOTIFICATION_ID);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BeaconsLog.d("Geofence updating on start command called");
        restart();
        // If the process is killed the service is not recreated; the next run depends on the
        // GPSAlarm being armed.
        return START_NOT_STICKY;
    }

    public void restart() {
        // Disposing the previous subscription first keeps only one location request alive when
        // onStartCommand runs again before the last check has ended.
        RxUtils.disposeIfNot(disposable);
        disposable = locationProvider.getUpdatedGPS()
                .subscribeOn(Schedulers.computation())
                .flatMap(withinVenueRadius())
                .subscribeWith(new ResourceSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isInside) {
                        if (isInside) {
                            BeaconsLog.i("Manual location update is inside the venue radius.");
                            // Will attempt to start if not already running
                            if (!isMyServiceRunning(BeaconsMonitoringService.class)) {
                                BeaconsLog.i("Starting beacon monitoring from manual gps service.");
                                BeaconsMachine.startBeaconRanging(getApplicationContext());
                            }
                        } else {
                            BeaconsLog.i("Manual location update is outside of venue radius.");
                        }

                        LocationUtils.turnSilentModeOn(getApplicationContext(), isInside);
                        // After the first result the next check is scheduled an hour out and the
                        // service stops. Stopping leads to onDestroy disposing the subscription,
                        // so later location updates are not handled.
                        GPSAlarm.setAlarm(getApplicationContext(), GPSAlarm.EVERY_ONE_HOUR);
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable t) {
                        BeaconsLog.e("Manual location update error: " + t.getMessage());
                        // Errors still re-arm the hourly alarm, so a failed check does not end the
                        // cycle.
                        GPSAlarm.setAlarm(getApplicationContext(), GPSAlarm.EVERY_ONE_HOUR);
                        stopSelf();
                    }

                    @Override
                    public void onComplete() {
                        BeaconsLog.d("Manual location update has completed.");
                        // Completion without a value stops the service without re-arming the
                        // alarm.
                        stopSelf();
                    }
                });
    }

    @Override
    public void onDestroy() {
        BeaconsLog.d("Manual location update service service has stopped.");
        RxUtils.disposeIfNot(disposable);
        super.onDestroy();
    }

    /**
     * Maps each location to one Boolean. The venue locations are fetched, and the result is true
     * when LocationUtils.withinAnyVenueRange returns a non-null match and false when it returns
     * null.
     */
    private Function<Location, Publisher<Boolean>> withinVenueRadius() {
        return new Function<Location, Publisher<Boolean>>() {
            @Override
            public Publisher<Boolean> apply(@NonNull final Location location) throws Exception {
                return venueRepository
                        .getLocations(false)
                        .flatMap(new Function<List<VenueLocation>, Publisher<Boolean>>() {
                            @Override
                            public Publisher<Boolean> apply(@NonNull List<VenueLocation> venueLocations) throws Exception {
                                return Flowable.just(LocationUtils.withinAnyVenueRange(location, venueLocations) != null);
                            }
                        });
            }
        };
    }

    /**
     * Scans the running services by fully qualified class name. A missing ActivityManager counts
     * as not running, which lets ranging start.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
