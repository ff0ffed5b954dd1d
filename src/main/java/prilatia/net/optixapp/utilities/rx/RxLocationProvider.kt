/*
 * Wraps the Google Play location settings check and the fused location client in RxJava streams.
 * Both public streams first run checkLocationSettings, then either read the last known location or
 * request live updates. Any error becomes an empty Flowable, so subscribers see completion instead
 * of failure. Live updates are delivered on a dedicated HandlerThread and end after the first
 * result; the request is then removed and the thread stopped. The companion holds the priority
 * used both for the settings check and for the shared update request.
 */
package prilatia.net.optixapp.utilities.rx

import android.content.Context
import android.location.Location
import android.os.HandlerThread
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics
import prilatia.net.optixapp.utilities.isLocationReady

class RxLocationProvider(private val context: Context) {


    companion object {

        /**
         * Read when each settings check is built and when LOCATION_REQUEST is first created, so
         * both ask for the same accuracy.
         */
        private var LOCATION_UPDATE_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        /**
         * Built once, on first use, and shared by every instance; it keeps whatever priority was
         * set at that moment.
         */
        private val LOCATION_REQUEST: LocationRequest by lazy {
            LocationRequest().apply { priority = LOCATION_UPDATE_PRIORITY }
        }

    }

    /**
     * A settings failure, missing permission or failed lookup is printed, then swallowed, giving a
     * Flowable that completes without items.
     */
    fun getLastKnownLocation(): Flowable<Location> =
            checkLocationSettings()
                    .flatMap { getLastKnownLocationObservable() }
                    .doOnError { it.printStackTrace() }
                    .toFlowable()
                    .onErrorResumeNext(Flowable.empty())

    /**
     * Unlike getLastKnownLocation, errors here are dropped without being printed.
     */
    fun getUpdatedGPS(): Flowable<Location> =
            checkLocationSettings()
                    .toFlowable()
                    .flatMap { requestLocationUpdates(it) }
                    .onErrorResumeNext(Flowable.empty())

    /**
     * Single.create defers the work, so each subscription issues its own settings request; the
     * task's listeners map onto onSuccess and onError.
     */
    fun checkLocationSettings(): Single<LocationSettingsResponse> = Single.create {

        val locationRequest = LocationRequest()
                .apply { priority = LOCATION_UPDATE_PRIORITY }

        val request = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build()

        val checkLocationSettingsTask = LocationServices.getSettingsClient(context)
                .checkLocationSettings(request)

        checkLocationSettingsTask.addOnSuccessListener { response -> it.onSuccess(response) }
        checkLocationSettingsTask.addOnFailureListener { e -> it.onError(e) }

    }

    private fun getLastKnownLocationObservable(): Single<Location> = Single.create {

        // Without permission the Single fails before the client is called, and
        // getLastKnownLocation swallows that error.
        if (DeviceMetrics.checkAllLocationPermission(context).not())
            it.onError(Exception("Insufficient location permissions."))
        else {
            val task = LocationServices.getFusedLocationProviderClient(context)
                    .lastLocation

            task.addOnSuccessListener { location -> it.onSuccess(location) }

            task.addOnFailureListener { e -> it.onError(e) }

        }
    }

    private fun requestLocationUpdates(settings: LocationSettingsResponse): Flowable<Location> =
            Flowable.create<Location>({ emitter ->

                if (DeviceMetrics.checkAllLocationPermission(context).not() || !isLocationReady(settings))
                    // Missing permission, or settings that isLocationReady rejects, end the stream
                    // with no items rather than an error.
                    emitter.onComplete()

                else {
                    // A fresh thread per subscription gives the callback its own looper, so
                    // results arrive on this thread rather than the subscribing one.
                    val handlerThread = HandlerThread("LocationRequestThread")
                            .apply { start() }

                    val looper = handlerThread.looper

                    // Emits the first location result, then stops the handler thread and completes
                    val locationCallback = object : LocationCallback() {
                        // The updates request is removed from the client once the emitter
                        // completes or is disposed.
                        override fun onLocationResult(result: LocationResult?) {
                            // A null result emits nothing but still goes on to quit the thread and
                            // complete.
                            result?.let {
                                it.lastLocation
                                        .apply { emitter.onNext(this) }
                            }
                            handlerThread.quit()
                            emitter.onComplete()
                        }
                    }
                    LocationServices.getFusedLocationProviderClient(context)
                            .requestLocationUpdates(LOCATION_REQUEST, locationCallback, looper)

                    // Also runs on disposal before any result arrives, so an early unsubscribe
                    // still unregisters the callback and stops the thread.
                    emitter.setCancellable {
                        LocationServices.getFusedLocationProviderClient(context)
                                .removeLocationUpdates(locationCallback)
                        handlerThread.quit()
                    }

                }

            }, BackpressureStrategy.BUFFER)

}
