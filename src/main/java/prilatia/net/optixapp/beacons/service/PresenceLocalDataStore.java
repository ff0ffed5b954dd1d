/*
 * Declares local presence storage that can be read as a Flowable and replaced.
 */
package prilatia.net.optixapp.beacons.service;

import io.reactivex.Flowable;

import prilatia.net.optixapp.beacons.model.Presence;

public interface PresenceLocalDataStore {

    Flowable<Presence> presence();

    void setPresenceStatus(Presence presence);


}
