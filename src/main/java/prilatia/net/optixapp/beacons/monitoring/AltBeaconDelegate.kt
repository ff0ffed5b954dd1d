/*
 * Drives the AltBeacon library for a single region keyed by one UUID and turns its callbacks into
 * RxJava Flowables. connect binds the consumer to the application-wide BeaconManager and adds a
 * beacon layout parser. range and monitor each register a notifier on that same manager and start
 * scanning the region when subscribed. Cancelling a subscription removes only its own notifier,
 * while the two stop methods stop scanning, clear every notifier on the manager and unbind the
 * consumer. Because the manager is shared, the stop methods also clear notifiers added elsewhere
 * in the app.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.content.Context
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.UUID
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import prilatia.net.optixapp.beacons.events.RangingEvent
import prilatia.net.optixapp.beacons.events.RegionEvent
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.notifications.NotificationUtils
import prilatia.net.optixapp.utilities.AppUtil

/**
 * Built only through create; regionUUID is used once to build the region and is not kept.
 */
class AltBeaconDelegate private constructor(val context: Context,
                                            private val beaconConsumer: BeaconConsumer,
                                            regionUUID: String) : BeaconDelegate {

    companion object {
        @JvmStatic
        fun create(context: Context, beaconConsumer: BeaconConsumer, regionUUID: String): AltBeaconDelegate {
            return AltBeaconDelegate(context, beaconConsumer, regionUUID)
        }
    }

    /**
     * Matches beacons with this UUID and any major and minor, since the second and third
     * identifiers are null. A malformed regionUUID makes UUID.fromString throw, so construction
     * fails.
     */
    private val region = Region(
            "prilatia.net.optixapp.workup",
            Identifier.fromUuid(UUID.fromString(regionUUID)), null, null)
    /**
     * One manager per application, so its notifiers, regions and bindings are shared with every
     * other user of it.
     */
    private val beaconManager = BeaconManager.getInstanceForApplication(context)


    private fun connectObservable() {
        BeaconsLog.i("AltBeacon binding")
        // Runs only while scheduled scan jobs are on; turning them off below means a later connect
        // skips this block. Foreground service scanning is set up before bind because the library
        // refuses it once a consumer is bound, and 10000 is the notification ID.
        if (beaconManager.scheduledScanJobsEnabled) {
            BeaconsLog.i("AltBeacon making notification")
            if (AppUtil.isOreoAndAbove()) {
                beaconManager.enableForegroundServiceScanning(
                        NotificationUtils.buildBeaconForegroundNotification(context), 10000)
            }
            beaconManager.setEnableScheduledScanJobs(false)
        }
        beaconManager.bind(beaconConsumer)
        beaconManager.beaconParsers
                .add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"))
        BeaconsLog.i("AltBeacon bound")
    }

    private fun rangeObservable(): Flowable<RangingEvent> {
        // Each subscription registers its own notifier and starts ranging; LATEST keeps only the
        // newest event when the subscriber lags.
        return Flowable.create<RangingEvent>({ e ->
            val listener = object : RangeNotifier {
                override fun didRangeBeaconsInRegion(beacons: Collection<Beacon>?, rangedRegion: Region?) {
                    // Whole seconds since the epoch, truncated to Int; for example, 5,999 ms gives
                    // 5.
                    val timestamp = (System.currentTimeMillis() / 1000L).toInt()
                    // A null collection becomes an empty list, so an empty cycle still emits an
                    // event. The event is built with this delegate's region rather than the one
                    // passed in.
                    val beaconList = beacons?.toList() ?: emptyList()
                    BeaconsLog.i("Ranging finished")
                    // After a stop method unbinds the consumer, the next callback completes the
                    // stream instead of emitting.
                    if (beaconManager.isBound(beaconConsumer)) {
                        e.onNext(RangingEvent.fromAltBeaconRangingEvent(region, beaconList, timestamp))
                    } else {
                        BeaconsLog.i("Ranging consumer not bound, ranged beacons: ${beacons?.size}")
                        e.onComplete()
                    }

                }
            }
            BeaconsLog.i("Started ranging")
            // The notifier is removed when the subscriber cancels; the stop methods also remove
            // notifiers.
            e.setCancellable { beaconManager.removeRangeNotifier(listener) }
            beaconManager.addRangeNotifier(listener)
            beaconManager.startRangingBeaconsInRegion(region)
        }, BackpressureStrategy.LATEST)
    }

    private fun monitorFlowable(): Flowable<RegionEvent> {
        // Only entry and exit emit: entry gives true and exit gives false, while a state
        // determination is just logged. The stream never completes on its own and ends only when
        // cancelled.
        return Flowable.create<RegionEvent>({ e ->
            val listener = object : MonitorNotifier {
                override fun didDetermineStateForRegion(state: Int, beaconRegion: Region?) {
                    BeaconsLog.i("Altbeacon monitoring state chage: $beaconRegion")
                }

                override fun didEnterRegion(beaconRegion: Region?) {
                    BeaconsLog.i("Altbeacon monitoring enter region: $beaconRegion")
                    val timestamp = (System.currentTimeMillis() / 1000L).toInt()
                    e.onNext(RegionEvent(true, timestamp))
                }

                override fun didExitRegion(beaconRegion: Region?) {
                    BeaconsLog.i("Altbeacon monitoring exit region: $beaconRegion")
                    val timestamp = (System.currentTimeMillis() / 1000L).toInt()
                    e.onNext(RegionEvent(false, timestamp))
                }

            }
            e.setCancellable { beaconManager.removeMonitorNotifier(listener) }
            beaconManager.addMonitorNotifier(listener)
            beaconManager.startMonitoringBeaconsInRegion(region)
        }, BackpressureStrategy.LATEST)
    }

    override fun connect() {
        BeaconsLog.i("AltBeacon about to connect")
        connectObservable()
    }

    override fun range(): Flowable<RangingEvent> {
        BeaconsLog.i("AltBeacon about to range")
        return rangeObservable()
    }

    override fun monitor(): Flowable<RegionEvent> {
        BeaconsLog.i("AltBeacon about to monitor")
        return monitorFlowable()
    }

    /**
     * Stopping ranging and stopping monitoring each have their own try, so a failure while
     * stopping ranging still lets monitoring stop. Clearing all notifiers also cuts off live
     * Flowables, which then get no more events without being completed. The outer catch covers
     * notifier removal and unbind.
     */
    override fun stopAllMonitoring() {
        try {


            try {
                beaconManager.stopRangingBeaconsInRegion(region)
            } catch (ex: Exception) {
                BeaconsLog.d("Beacons delegate stop ranging error: ${ex.message}")
            }
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region)
            } catch (ex: Exception) {
                BeaconsLog.d("Beacons delegate stop monitoring error: ${ex.message}")
            }
            beaconManager.removeAllRangeNotifiers()
            beaconManager.removeAllMonitorNotifiers()

            BeaconsLog.d("Beacons delegate monitoring and ranging stopped.")

            if (beaconManager.isBound(beaconConsumer)) {
                BeaconsLog.d("Beacons delegate removed.")
                beaconManager.unbind(beaconConsumer)
            } else {
                BeaconsLog.d("Beacons delegate can't be stopped, it's not bound to consumer.")
            }

        } catch (ex: Exception) {
            BeaconsLog.d("Beacons delegate stopping error: ${ex.message}")
        }
    }

    /**
     * Unlike stopAllMonitoring, one try covers every step, so if stopping ranging throws, the
     * notifiers stay registered and the consumer stays bound. Monitoring notifiers are kept, but
     * the consumer is unbound all the same.
     */
    override fun stopAllRanging() {
        try {


            beaconManager.stopRangingBeaconsInRegion(region)
            beaconManager.removeAllRangeNotifiers()

            BeaconsLog.d("Beacons delegate ranging stopped.")

            if (beaconManager.isBound(beaconConsumer)) {
                BeaconsLog.d("Beacons delegate removed.")
                beaconManager.unbind(beaconConsumer)
            } else {
                BeaconsLog.d("Beacons delegate can't be sopped, it's not bound to consumer.")
            }

        } catch (ex: Exception) {
            BeaconsLog.d("Beacons delegate stopping error beacon manger not bound")
        }
    }

}
