/*
 * Declares the server-side presence operations that PresenceApi implements: reporting
 * measurements, fetching presence and the next beacon, and adding, deleting or updating a beacon.
 * Beacon changes return the raw Retrofit response, so callers check the HTTP status themselves.
 */
package prilatia.net.optixapp.beacons.service;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;

import prilatia.net.optixapp.beacons.model.Measurements;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.dataModels.DashboardBeacon;

public interface PresenceRemoteDataStore {
    Single<Boolean> report(Measurements measurements);

    Observable<Presence> presence();

    Flowable<NextBeacon> getNextBeacon();

    Flowable<Response<ResponseBody>> addBeacon(DashboardBeacon beacon);

    Flowable<Response<ResponseBody>> deleteBeacon(int beaconId);

    Flowable<Response<ResponseBody>> updateBeacon(DashboardBeacon beacon);
}
