/*
 * Runs beacon ranging as an Android service that ranges a region on a timer and decides after each
 * result whether to report presence. onStartCommand triggers restart, which tears down any earlier
 * state and starts an RxJava interval. Each tick records its sequence number and, when permissions
 * and Bluetooth allow, connects the beacon delegate. onBeaconServiceConnect then subscribes a
 * RangingSubscriber to the ranging stream. Every outcome, whether a result, an error or missing
 * resources, funnels into doAfterRanging. That method stores the last event, reports presence when
 * the rules allow, stops ranging, and then either stops the service itself or hands shutdown to
 * BeaconsMachine.
 */
package prilatia.net.optixapp.beacons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.altbeacon.beacon.BeaconConsumer;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.monitoring.AltBeaconDelegate;
import prilatia.net.optixapp.beacons.monitoring.BeaconDelegate;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.monitoring.RangingIntervalStrategy;
import prilatia.net.optixapp.beacons.monitoring.RangingStrategy;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.utilities.AppUtil;

public class BeaconsRangingService extends Service implements BeaconConsumer {
    /**
     * A tick whose sequence is below this value always reports presence, even with no event. Ticks
     * at or below it also get verbose logging.
     */
    public static final int BEACONS_SEQUENCE_THRESHOLD = 15;
    /**
     * Marks that no interval tick is active; onStartCommand takes it as the signal to restart.
     */
    public static final long RANGING_SEQUENCE_NONE = -1;


    private CompositeDisposable disposable;
    /**
     * Number of the latest interval tick, counting from 0, or RANGING_SEQUENCE_NONE after release.
     */
    private long rangingSequence;
    private int rangingIntervalInSeconds = RangingIntervalStrategy.RANGING_INTERVAL_IN_SECONDS;

    @Inject
    MeasurementsStorage measurementsStorage;
    private BeaconDelegate beaconDelegate;
    private RangingSubscriber rangingSubscriber;


    /**
     * On Oreo and above the service is started with startForegroundService, which obliges onCreate
     * to call startForeground. Any exception from starting is only logged.
     */
    public static void start(Context context) {
        try {
            Intent startServiceIntent = new Intent(context, BeaconsRangingService.class);
            if (AppUtil.isOreoAndAbove()) {
                context.startForegroundService(startServiceIntent);
            } else {
                context.startService(startServiceIntent);
            }
        } catch (Exception e) {
            BeaconsLog.e("Crashed ranging service");
        }
    }

    public static void stop(Context context) {
        try {
            Intent stopServiceIntent = new Intent(context, BeaconsRangingService.class);
            context.stopService(stopServiceIntent);
        } catch (Exception e) {
            BeaconsLog.e("Crashed ranging service");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeaconsLog.d("Beacons service created");

        rangingSequence = RANGING_SEQUENCE_NONE;
        // Injection has to run before anything reads measurementsStorage.
        PrilatiaApplication.appComponent(this).inject(this);

        // While the beacon list screen is running, ticks are spaced 10 seconds apart; otherwise
        // the strategy default applies. The choice is fixed for the life of this service instance.
        if (PrilatiaApplication.instance(this).isActivityRunning(BeaconsListActivity.class.getSimpleName())) {
            rangingIntervalInSeconds = 10;
        } else {
            rangingIntervalInSeconds = RangingIntervalStrategy.RANGING_INTERVAL_IN_SECONDS;
        }
        // Pairs with startForegroundService in start: Android expects a service started that way
        // to enter the foreground soon after.
        if (AppUtil.isOreoAndAbove()){
            startForeground(10000, NotificationUtils.buildBeaconForegroundNotification(getApplicationContext()));
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new IllegalArgumentException("Yo! No binding!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarts only when nothing is running, so repeated start requests during ranging do not
        // reset the tick counter. START_NOT_STICKY means the system will not recreate the service
        // by itself after killing it.
        if (rangingSequence == RANGING_SEQUENCE_NONE || disposable == null) {
            restart();
            BeaconsLog.d("Beacons service has started.");
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        BeaconsLog.d("Beacons service destroyed.");
        super.onDestroy();
    }

    /**
     * Calling release before start keeps at most one interval subscription and one delegate alive.
     */
    private void restart() {
        release();
        start();
    }

    /**
     * Delegate ranging stops first, then the interval subscription and the subscriber are
     * disposed. Resetting the sequence lets the next onStartCommand restart. Each step checks for
     * null or earlier disposal, so this can run before start or twice in a row.
     */
    private void release() {
        if (beaconDelegate != null) {
            beaconDelegate.stopAllRanging();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (rangingSubscriber != null && !rangingSubscriber.isDisposed()) {
            rangingSubscriber.dispose();
            rangingSubscriber = null;
            BeaconsLog.d("Beacons ranging resources has been released.");
        }
        rangingSequence = RANGING_SEQUENCE_NONE;
    }

    /**
     * A missing region UUID surfaces as IllegalStateException from getBeaconDelegate. The
     * half-built state is released before the exception is rethrown.
     */
    private void start() {
        try {
            disposable = new CompositeDisposable();
            beaconDelegate = getBeaconDelegate();
            startRanging();
        } catch (IllegalStateException e) {
            BeaconsLog.wtf(e);
            release();
            throw e;
        }
    }

    private void startRanging() {
        // With an initial delay of 0, the first tick (sequence 0) fires at once on an io thread;
        // later ticks come every rangingIntervalInSeconds seconds.
        Observable<Long> sourceRanging = Observable.interval(0, rangingIntervalInSeconds, TimeUnit.SECONDS, Schedulers.io());
        Disposable disposableSubscription = sourceRanging.subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long sequence) throws Exception {
                rangingSequence = sequence;
                range();
            }
        });
        disposable.add(disposableSubscription);
    }

    private void range() {
        // Without permissions, or with Bluetooth off, no ranging event can arrive, so the tick
        // goes straight to post-ranging handling with a null event.
        if (!assertBluetoothResources()) {
            doAfterRanging(null);
            return;
        }
        rangingSubscriber = new RangingSubscriber();
        // Ranging itself begins later, in onBeaconServiceConnect, once the delegate reports that
        // it is connected.
        beaconDelegate.connect();
        BeaconsLog.d("Ranging beacons has started.");
    }

    /**
     * Builds the delegate for the stored region UUID, passing this service as the BeaconConsumer.
     */
    private BeaconDelegate getBeaconDelegate() throws IllegalStateException {
        UUID regionUUID = BeaconsMachine.getRegionUUID(this);
        if (regionUUID == null) {
            throw new IllegalStateException("Fatal error. You are trying to range without any UUID stored on the device." +
                    " Please make sure that UUID is stored on device by restarting the app." +
                    " Also make sure you are starting this service only from " + BeaconsMachine.class.getSimpleName());
        }
        return AltBeaconDelegate.create(getApplicationContext(), this, regionUUID.toString());
    }

    private boolean assertBluetoothResources() {
        if (!DeviceMetrics.isBluetoothPermissionGranted(this) || !DeviceMetrics.hasAnyLocationPermissionGranted(this)) {
            if (shouldLogVerboseLevel()) {
                BeaconsLog.w("Missing hardware permissions. Skipping ranging");
            }
            return false;
        }
        if (!DeviceMetrics.isBluetoothEnabled()) {
            if (shouldLogVerboseLevel()) {
                BeaconsLog.w("Bluetooth not enabled. Skipping ranging");
            }
            return false;
        }
        return true;
    }


    /**
     * Every ranging outcome ends here. After delegate ranging stops, a tick that did not report
     * hands shutdown to BeaconsMachine.stopBeaconRanging. A tick that did report stops this
     * service directly, which leads to onDestroy and release.
     */
    private void doAfterRanging(@Nullable RangingEvent event) {
        boolean reportingRequired = reportPresence(event);
        if (shouldLogVerboseLevel()) {
            if (reportingRequired) {
                BeaconsLog.i("Beacons ranging event num. %s is passed to Presence reporting", String.valueOf(rangingSequence));
            } else {
                BeaconsLog.i("Beacons ranging event num. %s is not passed to Presence reporting.", String.valueOf(rangingSequence));
            }
        }
        beaconDelegate.stopAllRanging();
        if (!reportingRequired) {
            BeaconsLog.i("Killing ranging service after %s ranging events...", String.valueOf(rangingSequence));
            BeaconsMachine.stopBeaconRanging(this);
        } else {
            stop(getApplicationContext());
        }

    }

    /**
     * The event is stored in every case. Example: at sequence 3 a null event still reports and
     * returns true. At sequence 20 a null event, or one without beacons, returns false, and only
     * an event with beacons reports.
     */
    private boolean reportPresence(@Nullable RangingEvent event) {
        measurementsStorage.setLastKnownRangingEvent(event);
        if (rangingSequence < BEACONS_SEQUENCE_THRESHOLD) {
            BeaconsMachine.report(this);
            return true;
        }
        if (event == null) {
            return false;
        }
        if (!event.hasBeacons()) {
            return false;
        }
        BeaconsMachine.report(this);
        return true;
    }

    /**
     * Example: sequences -1 through 15, and 100, 200 and so on, log verbosely; sequence 40 does
     * not.
     */
    private boolean shouldLogVerboseLevel() {
        return rangingSequence <= BEACONS_SEQUENCE_THRESHOLD || rangingSequence % 100 == 0;
    }

    @Override
    public void onBeaconServiceConnect() {
        BeaconsLog.d("Beacon delegate connected to service");
        rangingSubscriber = new RangingSubscriber();
        // The stream is shaped by RangingStrategy, produced on an io thread and delivered on the
        // main thread, so the subscriber callbacks run on the main thread.
        beaconDelegate.range()
                .compose(new RangingStrategy(this).transformWithBackPressure())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rangingSubscriber);
    }

    /**
     * Receives ranging results. onNext and onError both finish the tick through doAfterRanging,
     * the error case with a null event.
     */
    private final class RangingSubscriber extends ResourceSubscriber<RangingEvent> {
        @Override
        public void onNext(RangingEvent rangingEvent) {
            BeaconsLog.i(rangingEvent.getBeaconInfos().size() + " beacons" +
                    " ranged within " + rangingEvent.getRegionInfo().getProximityUUID() + " region.");
            doAfterRanging(rangingEvent);
        }

        @Override
        public void onError(Throwable t) {
            BeaconsLog.e(t, "Beacons ranging encountered an error");
            doAfterRanging(null);
        }

        @Override
        public void onComplete() {
            // Battery capacity, as a percentage, is logged only when the system service is
            // available.
            BatteryManager manager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            if (manager != null) {
                BeaconsLog.d("Ranging beacons battery level: " + manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            }
            BeaconsLog.d("Ranging beacons has completed.");
            rangingSubscriber = null;
        }
    }
}
