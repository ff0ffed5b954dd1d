/*
 * Reports beacon measurement snapshots to the beacons repository as a started Android service, one
 * at a time and oldest first. Each start command builds a snapshot from MeasurementsStorage, and
 * on success pushes it onto the head of a shared LinkedList. Reports always read the tail, so the
 * queue is first in, first out. Only one report chain, held in disposable, runs at a time. When it
 * ends, the reported item is removed, a PresenceReportEvent is posted, and the next tail is
 * reported. The service stops once the queue is empty and no snapshot is still being built.
 */
package prilatia.net.optixapp.beacons.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import javax.inject.Inject
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.beacons.events.PresenceReportEvent
import prilatia.net.optixapp.beacons.model.Measurements
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage
import prilatia.net.optixapp.beacons.monitoring.ReportErrorHandlingStrategy
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils
import timber.log.Timber

class ReportingService : Service() {

    @Inject
    lateinit var beaconsRepository: BeaconsRepository

    @Inject
    lateinit var measurementsStorage: MeasurementsStorage

    /**
     * Newest snapshots sit at the head and the oldest at the tail. It is touched from worker
     * threads and the main thread, so every access is synchronized on it.
     */
    private lateinit var queue: LinkedList<Measurements>

    private var disposable: Disposable? = null

    /**
     * Holds the snapshot the current chain is reporting, so that doAfterReport can drop it from
     * the queue. It is volatile because it is written on a worker thread and read on the main
     * thread.
     */
    @Volatile
    private var reported: Measurements? = null

    /**
     * Counts snapshots started through enqueue whose creation hasn't ended yet. afterEnqueue and
     * doAfterReport only call stopSelf when this is zero.
     */
    private var pendingCreations = 0

    override fun onBind(intent: Intent): IBinder? {
        throw IllegalArgumentException("Not implemented.")
    }

    override fun onCreate() {
        super.onCreate()
        BeaconsLog.d("Presence reporting service has started.")
        PrilatiaApplication.appComponent(this).inject(this)
        queue = LinkedList()
    }

    override fun onDestroy() {
        RxUtils.disposeIfNot(disposable)
        BeaconsLog.d("Presence reporting service has ended.")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (!Features.with(this).hasFeature("feature.location_reporting")) {
            BeaconsLog.w("Location reporting feature not turned on in venue prilatia.net.optixapp.workup")
            stopSelf()
            return START_NOT_STICKY
        } else {
            val measurements = getIncoming()

            // A null or disposed chain means nothing is reporting, so this snapshot is reported
            // directly. Otherwise it is only queued, and it is picked up when the running chain
            // ends.
            if (disposable == null || disposable!!.isDisposed) {
                enqueueAndRun(measurements)
            } else {
                enqueue(measurements)
            }
        }
        return START_STICKY
    }

    private fun enqueueAndRun(inputMeasurements: Single<Measurements>) {
        RxUtils.disposeIfNot(disposable)
        // Cleared first so that, if snapshot creation fails, doAfterReport does not remove an item
        // left over from an earlier report.
        reported = null
        // Success and failure both reach doAfterReport, so the queue keeps draining after a failed
        // report. Because reported is set before the report call, a snapshot whose report fails is
        // still removed.
        disposable = inputMeasurements
                .doOnSuccess { reported = it }
                .flatMap { beaconsRepository.report(it) }
                .compose(ReportErrorHandlingStrategy())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ doAfterReport() }, { doAfterReport() })
    }

    private fun enqueue(inputMeasurements: Single<Measurements>) {
        // Subscribing only triggers getIncoming's doOnSuccess, which adds the measurement to the
        // queue; nothing is reported here unless no report is in flight when it ends.
        pendingCreations++
        inputMeasurements
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ afterEnqueue() }, { Timber.e(it); afterEnqueue() })
    }

    /**
     * Runs on the main thread once a queued snapshot's creation ends, successfully or not. If the
     * running chain finished in the meantime, reporting restarts from the tail, so the snapshot
     * isn't stranded.
     */
    private fun afterEnqueue() {
        pendingCreations--
        if (disposable == null || disposable!!.isDisposed) {
            if (synchronized(queue) { queue.isNotEmpty() }) enqueueAndRun(getQueued()) else if (pendingCreations == 0) stopSelf()
        }
    }

    private fun doAfterReport() {
        // removeLastOccurrence searches from the tail, which is where getQueued peeked the item
        // from.
        reported?.let { synchronized(queue) { queue.removeLastOccurrence(it) } }
        RxBus.instance().send(PresenceReportEvent())
        if (synchronized(queue) { queue.isNotEmpty() }) {
            enqueueAndRun(getQueued())
        } else if (pendingCreations == 0) {
            stopSelf()
        }
    }

    /**
     * Peeks without removing, because the item leaves the queue only in doAfterReport after its
     * report ends. Callers check that the queue is non-empty first.
     */
    private fun getQueued(): Single<Measurements> {
        return Single.just(synchronized(queue) { queue.peekLast() })
    }

    /**
     * For example, with the queue [B, A] where A is oldest, a new snapshot C makes [C, B, A], and
     * A is reported next.
     */
    private fun getIncoming(): Single<Measurements> {
        return measurementsStorage.createMeasurements()
                .subscribeOn(Schedulers.computation())
                .doOnSuccess {
                    synchronized(queue) {
                        queue.addFirst(it)
                        BeaconsLog.d("Adding new request to queue. Current request pool size: " + queue.size)
                    }
                }.doOnError {
                    BeaconsLog.d("Error in beacon reporting service. Error: " + it.toString())
                }
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            try {
                context.startService(Intent(context, ReportingService::class.java))
            } catch (e: Exception) {
                BeaconsLog.e("Crashed reporting service")
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            try {
                 context.stopService(Intent(context, ReportingService::class.java))
            } catch (e: Exception) {
                BeaconsLog.e("Crashed stopping reporting service")
            }
        }
    }
}
