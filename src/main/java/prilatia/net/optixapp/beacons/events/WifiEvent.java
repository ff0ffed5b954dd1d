/*
 * Carries a Wi-Fi network's SSID as an event payload, fixed at construction.
 */
package prilatia.net.optixapp.beacons.events;

/**
 * Represents Wi-Fi event.
 */
public class WifiEvent {

    final private String SSID;

    public WifiEvent(String SSID) {
        this.SSID = SSID;
    }

    public String getSSID() {
        return SSID;
    }
}
