/*
 * Holds the string identifiers of push notification types as package-private constants, plus two
 * case-insensitive checks. The checks tell whether a type string calls for a check-in action or a
 * booking-ending action.
 */
package prilatia.net.optixapp.notifications;

/**
 * This class contains all the different notification types that are used
 * in the Optix app.
 */

public final class PushTypes {

    static final String NOTIFICATION_TYPE_ARRIVED_AT_LOCATION = "arrived-at-location";
    static final String NOTIFICATION_TYPE_WAKE_UP = "wakey-wakey";
    static final String NOTIFICATION_TYPE_GENERIC = "generic";
    static final String NOTIFICATION_TYPE_NEW_FEED = "new-post";
    static final String NOTIFICATION_TYPE_COMMENT = "new-comment";
    static final String NOTIFICATION_TYPE_CHAT_MESSAGE = "new-message";
    static final String NOTIFICATION_TYPE_BOOKING_CANCELLED = "booking-cancelled";
    static final String NOTIFICATION_TYPE_BOOKING_ENDING = "booking-ending";
    static final String NOTIFICATION_TYPE_CHECK_IN = "check-in";

    private PushTypes() {
    }

    /**
     * The comparison ignores case, so "Arrived-At-Location" also matches. The type must be
     * non-null, because equalsIgnoreCase is invoked on it and a null would throw
     * NullPointerException.
     */
    public static boolean hasCheckInAction(String type) {
        return  type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_ARRIVED_AT_LOCATION);
    }

    public static boolean hasBookingEndingAction(String type) {
        return type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_BOOKING_ENDING);
    }
}
