/*
 * Enumerates booking targets, each with its own raw string; safeValueOf scans values() in order
 * and returns $UNKNOWN for any unmatched or null string instead of throwing.
 */
package prilatia.net.optixapp.type;

public enum BookingAsType {
  DESK("DESK"),
  ROOM("ROOM"),
  /**
   * Constant for unknown enum values
   */
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  BookingAsType(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  public static BookingAsType safeValueOf(String rawValue) {
    for (BookingAsType value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return $UNKNOWN;
  }
}
