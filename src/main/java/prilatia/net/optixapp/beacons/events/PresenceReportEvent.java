package prilatia.net.optixapp.beacons.events;

/**
 * Represents presence report generated event.
 */
public class PresenceReportEvent {
}
