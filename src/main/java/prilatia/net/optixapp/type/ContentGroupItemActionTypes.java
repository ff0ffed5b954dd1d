/*
 * Lists the action kinds a content group item can carry, each paired with a raw string identical
 * to its constant name.
 */
package prilatia.net.optixapp.type;

/**
 * Types of actions for a ContentGroupItem.
 */
public enum ContentGroupItemActionTypes {
    CHECK_IN("CHECK_IN"),
    BOOK_ROOM("BOOK_ROOM"),
    BOOK_DESK("BOOK_DESK"),
    BOOK_MEETING("BOOK_MEETING"),
    CANVAS("CANVAS"),
    $UNKNOWN("$UNKNOWN");

    private final String rawValue;

    ContentGroupItemActionTypes(String rawValue) {
        this.rawValue = rawValue;
    }

    public String rawValue() {
        return rawValue;
    }

    /**
     * This is a linear, case-sensitive lookup. Any input that matches no constant, null included,
     * returns $UNKNOWN, so callers handle that constant rather than catch an exception.
     */
    public static ContentGroupItemActionTypes safeValueOf(String rawValue) {
        for (ContentGroupItemActionTypes value : values()) {
            if (value.rawValue.equals(rawValue)) {
                return value;
            }
        }
        return $UNKNOWN;
    }
}
