/*
 * Runs a foreground service that waits for the user to enter the beacon region. On each start it
 * checks location settings, Bluetooth state and permissions, then creates an AltBeacon delegate
 * and connects it. When the connection callback arrives, it subscribes to region events. Entering
 * the region hands over to ranging and stops only this service, while exiting stops both services
 * and clears the stored ranging event. usedDelegate and the two disposables are shared between
 * these callbacks and are released in onDestroy.
 */
package prilatia.net.optixapp.beacons.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.altbeacon.beacon.BeaconConsumer

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.BeaconsMachine
import prilatia.net.optixapp.beacons.monitoring.AltBeaconDelegate
import prilatia.net.optixapp.beacons.monitoring.BeaconDelegate
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.notifications.NotificationUtils
import prilatia.net.optixapp.utilities.isLocationReady
import prilatia.net.optixapp.utilities.rx.RxLocationProvider
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.onNewThread

class BeaconsMonitoringService: Service(), BeaconConsumer {

    companion object {
        /**
         * Identifier of the ongoing notification built in onCreate on Android O and later.
         */
        const val ONGOING_NOTIFICATION_ID = 10000

        @JvmStatic
        fun start(context: Context) {
            try {
                // From Android O a service started from the background must be started as a
                // foreground service, which matches the notification built in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(Intent(context, BeaconsMonitoringService::class.java))
                } else {
                    context.startService(Intent(context, BeaconsMonitoringService::class.java))
                }
            } catch (e: Exception) {
                BeaconsLog.e("Crashed beacon monitoring service")
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            try {
                BeaconsLog.d("Stopped beacon monitoring service")
                // Stops the ranging service as well, so neither beacon service keeps running.
                context.stopService(Intent(context, BeaconsRangingService::class.java))
                context.stopService(Intent(context, BeaconsMonitoringService::class.java))
            } catch (e: Exception) {
                BeaconsLog.e("Crashed beacon monitoring service")
            }
        }
    }

    @Inject
    lateinit var storage: MeasurementsStorage

    private lateinit var locationProvider: RxLocationProvider
    private lateinit var config: EstimoteConfiguration

    private var usedDelegate: BeaconDelegate? = null
    private var disposable: Disposable? = null
    private var settingsDisposable: Disposable? = null

    /**
     * BeaconConsumer callback that follows delegate.connect() in startMonitoring. If no delegate
     * has been set yet, it does nothing.
     */
    override fun onBeaconServiceConnect() {
        BeaconsLog.d("Beacon delegate connected to service")
        usedDelegate?.let { delegate ->
            disposable = delegate.monitor().onNewThread()
                    .subscribe({ event ->
                        if (event.inRegion) {
                            BeaconsLog.i("Entered beacons region")
                            // Ranging takes over inside the region, so only this service stops and
                            // the ranging service is left running.
                            BeaconsMachine.restartBeaconsRanging(this)
                            stopSelf()
                        } else {
                            BeaconsLog.i("Exited beacons region")
                            stop(this@BeaconsMonitoringService)
                            // Clearing the event keeps later measurements from carrying a ranging
                            // result from a region the user has left.
                            storage.setLastKnownRangingEvent(null)
                        }
                    }, { e ->
                        BeaconsLog.e("Error occur while monitoring beacon regions, %s", e.message)
                        // After an error only the subscription is dropped. The service itself
                        // keeps running until it is stopped or restarted.
                        dispose()
                    })
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Injection has to come first, because storage is a lateinit field used by the monitoring
        // callback.
        PrilatiaApplication.appComponent(this).inject(this)
        locationProvider = RxLocationProvider(this)
        config = EstimoteConfiguration.getInstance(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.buildForegroundNotification(
                    this,
                    "optixapp.BEACON_MONITORING",
                    "Bluetooth beacon notification",
                    "Using beacons for location",
                    "Bluetooth beacons improve location accuracy",
                    ONGOING_NOTIFICATION_ID
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending settings check, stops the delegate's monitoring and disposes the
        // region subscription, in that order.
        RxUtils.disposeIfNot(settingsDisposable)
        settingsDisposable = null
        usedDelegate?.stopAllMonitoring()
        BeaconsLog.d("Beacons monitoring service destroyed.")
        dispose()
    }

    override fun onBind(intent: Intent?): IBinder {
        // This service can only be started, never bound.
        throw IllegalArgumentException("No binding")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkSettingsAndStart()
        // START_STICKY lets the system recreate the service after it is killed, and every start
        // runs the checks again.
        return Service.START_STICKY
    }

    private fun checkSettingsAndStart() {
        BeaconsLog.d("Beacons monitoring stared.")

        // check if location is on
        RxUtils.disposeIfNot(settingsDisposable)
        // Each start cancels the previous check chain. If any filter rejects the emission, no
        // delegate is created and the service stays idle without stopping itself.
        settingsDisposable = locationProvider.checkLocationSettings()
                // continue only if ready
                .filter { locationSettingsResponse -> locationSettingsResponse.isLocationReady() }
                // is Bluetooth enabled
                .filter { DeviceMetrics.isBluetoothEnabled() }
                // check if user granted the bluetooth permission
                .filter { DeviceMetrics.isBluetoothPermissionGranted(this) }
                // check if user granted any location permission
                .filter { DeviceMetrics.hasAnyLocationPermissionGranted(this) }
                // run the checks on the computation scheduler
                // and get a new delegate every time all checks pass
                .subscribeOn(Schedulers.computation())
                .flatMap { getDelegate() }
                .subscribe({ delegate ->
                    startMonitoring(delegate)
                }, { e ->
                    BeaconsLog.e(e,"Error while starting monitoring")
                    // Errors here, including the missing UUID reported by getDelegate, stop the
                    // service.
                    stopSelf()
                })
    }

    private fun startMonitoring(delegate: BeaconDelegate) {
        // The old delegate and its subscription are released before the new one is installed, so
        // two delegates never monitor at the same time.
        usedDelegate?.stopAllMonitoring()
        dispose()
        usedDelegate = delegate
        delegate.connect()
    }

    private fun dispose() {
        RxUtils.disposeIfNot(disposable)
        disposable = null
    }

    private fun getDelegate() : Maybe<AltBeaconDelegate> {
        // Without a region UUID the Maybe fails, which sends control to the error branch of
        // checkSettingsAndStart.
        val uuid = BeaconsMachine.getRegionUUID(this)
        if (uuid == null) {
            return Maybe.error(IllegalStateException("Fatal error. Trying to monitor regions without UUID."))
        } else {
            return Maybe.just(AltBeaconDelegate.create(applicationContext, this, uuid.toString()))
        }
    }
}
