/*
 * Carries a single Android Location as an event payload, set only by the constructor.
 */
package prilatia.net.optixapp.beacons.events;

import android.location.Location;

/**
 * Represents user geo event.
 */
public class GeoEvent {

    private Location location;

    public GeoEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
