/*
 * Keeps the last presence status in memory for presence lookups. setPresenceStatus overwrites the
 * single TimestampedOptional, which was built with a 30-second limit. presence reads that field at
 * subscription time through fromCallable and passes it through the inherited filterStaleObjects
 * transformer.
 */
package prilatia.net.optixapp.beacons.service;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.persistence.InMemoryCache;

public class PresenceInMemoryCache extends InMemoryCache implements PresenceLocalDataStore {

    private static final long TIME_LIMIT_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

    private Optional<Presence> cached = new TimestampedOptional<>(TIME_LIMIT_IN_MILLISECONDS);

    @Override
    public Flowable<Presence> presence() {
        return Flowable.fromCallable(new Callable<Optional<Presence>>() {
            @Override
            public Optional<Presence> call() throws Exception {
                return cached;
            }
        }).compose(this.<Presence>filterStaleObjects());
    }

    @Override
    public void setPresenceStatus(Presence presence) {
        cached.setObject(presence);
    }
}
