/*
 * Contract for a beacon backend: a connect call plus reactive streams of ranging and region
 * events, each with a matching stop call.
 */
package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.Flowable;

import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.events.RegionEvent;

public interface BeaconDelegate {

    void connect();

    Flowable<RangingEvent> range();

    Flowable<RegionEvent> monitor();

    void stopAllRanging();

    void stopAllMonitoring();
}
