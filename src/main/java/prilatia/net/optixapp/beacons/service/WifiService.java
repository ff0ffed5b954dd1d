/*
 * Runs an unbound Android service that checks, on start commands, whether the device's current
 * wifi SSID belongs to the venue. When it does, the service restarts beacon ranging or sends a
 * location report, depending on which feature is enabled. onCreate builds the wifi delegate, a
 * CompositeDisposable and a PublishSubject bus. onStartCommand pushes each intent onto the bus,
 * and a 3-second debounce collapses bursts into one checkPresence call. That call's subscriber
 * acts on the Boolean result and stops the service when the check completes or fails, and
 * onDestroy disposes every subscription held in the shared disposable.
 */
package prilatia.net.optixapp.beacons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.WifiManagementDelegate;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * Wifi detection service, used to detect when the device is connected to the venue wifi.
 */
public class WifiService extends Service {

    private WifiManagementDelegate wifiDelegate;
    private CompositeDisposable disposable;
    private PublishSubject<Object> bus;

    /**
     * Any exception from startService is logged and swallowed, so callers never see a failure to
     * launch.
     */
    public static void start(@NonNull final Context context) {
        try {
            final Intent launch = new Intent(context, WifiService.class);
            context.startService(launch);
        } catch (final Exception e) {
            BeaconsLog.e("Crashed wifi service");
        }
    }

    /**
     * Stopping follows the same pattern: errors are logged and never propagate to the caller.
     */
    public static void stop(@NonNull final Context context) {
        try {
            final Intent launch = new Intent(context, WifiService.class);
            context.stopService(launch);
        } catch (final Exception e) {
            BeaconsLog.e("Crashed wifi service");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is refused by throwing, so the service can only be driven through start and
        // stop.
        throw new IllegalArgumentException("No binding");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BeaconsLog.d("Wifi detection service has started.");

        this.wifiDelegate = new WifiManagementDelegate(this.getApplicationContext());
        this.disposable = new CompositeDisposable();

        // This must run after the CompositeDisposable is created, because initiateBus adds its
        // subscription to it.
        this.initiateBus();
    }

    public void initiateBus() {
        this.bus = PublishSubject.create();

        // Repeated start commands are debounced before checking presence
        this.disposable.add(this.bus.debounce(3, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull final Object o) throws Exception {
                        // debounce without an explicit scheduler emits on RxJava's computation
                        // scheduler, so checkPresence starts off the main thread.
                        checkPresence();
                    }
                }));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        BeaconsLog.d("Wifi on startBeaconRanging command called");

        // A null intent is ignored. For example, three start commands 1 second apart lead to a
        // single presence check about 3 seconds after the last one.
        if (intent != null) this.bus.onNext(intent);

        // If the process is killed, the system does not recreate the service until another
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        BeaconsLog.d("Wifi service stopped");

        // clear() disposes the debounce subscription and any presence check still in flight, so no
        // callback runs after the service is destroyed.
        this.disposable.clear();
        super.onDestroy();
    }

    private void checkPresence() {
        // The ResourceSubscriber is added to the disposable so that onDestroy can cancel a check
        // that has not finished.
        this.disposable.add(
                this.wifiDelegate.isConnectedToVenueWifi(this, DeviceMetrics.getWifiSSID(getApplicationContext()))
                        .subscribeWith(new PresenceSubscriber())
        );
    }

    private final class PresenceSubscriber extends ResourceSubscriber<Boolean>{
        @Override
        public void onNext(@NonNull final Boolean isConnected) {
            BeaconsLog.i("Device has connected to the known wifi: " + isConnected);

            if (isConnected) {
                // Beacons take priority: when both features are enabled, only ranging is restarted
                // and no report is sent.
                if (Features.with(WifiService.this).hasFeature("feature.beacons")) {
                    BeaconsMachine.restartBeaconsRanging(WifiService.this);
                } else if (Features.with(WifiService.this).hasFeature("feature.location_reporting")) {
                    BeaconsMachine.report(WifiService.this);
                }
            }
        }

        @Override
        public void onError(@NonNull final Throwable t) {
            BeaconsLog.e("Wifi presence check failed: " + t);
            // A failed check ends the service as well; a later start command creates it again.
            stopSelf();
        }

        @Override
        public void onComplete() {
            // The service lives only until the delegate's result stream ends, whether the device
            // was connected or not.
            stopSelf();
        }
    }
}
