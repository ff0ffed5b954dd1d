package prilatia.net.optixapp.beacons

import com.google.gson.Gson
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.model.Measurements
import prilatia.net.optixapp.beacons.model.NextBeacon
import prilatia.net.optixapp.beacons.model.Presence
import prilatia.net.optixapp.beacons.service.PresenceApi
import prilatia.net.optixapp.beacons.service.PresenceInMemoryCache
import prilatia.net.optixapp.beacons.service.PresenceLocalDataStore
import prilatia.net.optixapp.beacons.service.PresenceRemoteDataStore
import prilatia.net.optixapp.dataModels.DashboardBeacon
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

/**
 * Presence reports, presence status and the beacon admin calls. The presence status is kept in
 * memory for a short while; everything else goes straight to the server.
 */
class BeaconsRepository(app: PrilatiaApplication,
                        retrofit: Retrofit,
                        gson: Gson,
                        venueManager: VenueManager) {

    private val presenceApi: PresenceRemoteDataStore = PresenceApi(app, retrofit, gson, venueManager)
    private val presenceCache: PresenceLocalDataStore = PresenceInMemoryCache()

    /**
     * Sends one measurement. The caller picks the threads (the reporting service runs it on io).
     */
    fun report(measurements: Measurements): Single<Boolean> {
        return presenceApi.report(measurements)
    }

    /**
     * Cache-first presence status, as in the venue repository: the memory cache completes empty
     * when stale, and then the server is asked. forceCacheClear skips the cache.
     */
    fun presence(forceCacheClear: Boolean): Flowable<Presence> {
        val in_memory = presenceCache.presence()
        val on_server = presenceApi
                .presence()
                .toFlowable(BackpressureStrategy.LATEST)
                .doOnNext { presence ->
                    presenceCache.setPresenceStatus(presence)
                }

        val sourceFlowable =
                if (forceCacheClear) {
                    on_server
                } else {
                    Flowable.concat(in_memory, on_server).take(1)
                }

        return sourceFlowable.withDefaultThreading()
    }

    fun getNextBeacon(): Flowable<NextBeacon> {
        return presenceApi.getNextBeacon().withDefaultThreading()
    }

    fun addBeacon(beacon: DashboardBeacon): Flowable<Response<ResponseBody>> {
        return presenceApi.addBeacon(beacon)
    }

    fun updateBeacon(beacon: DashboardBeacon): Flowable<Response<ResponseBody>> {
        return presenceApi.updateBeacon(beacon)
    }

    fun deleteBeacon(beaconId: Int): Flowable<Response<ResponseBody>> {
        return presenceApi.deleteBeacon(beaconId)
    }
}
