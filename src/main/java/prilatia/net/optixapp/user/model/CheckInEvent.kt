package prilatia.net.optixapp.user.model

/**
 * Sent on the RxBus after the user checked in or out somewhere other than the home page (for
 * example from a notification action), so the check-in status shown is refreshed.
 */
class CheckInEvent
