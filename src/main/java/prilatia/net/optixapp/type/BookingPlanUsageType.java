/*
 * Holds TEAM and MEMBER plus a $UNKNOWN fallback, each with a raw string equal to its constant
 * name.
 */
package prilatia.net.optixapp.type;

public enum BookingPlanUsageType {
  TEAM("TEAM"),
  MEMBER("MEMBER"),
  /**
   * Constant for unknown enum values
   */
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  BookingPlanUsageType(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  /**
   * The match is exact and case-sensitive, so "team" or null both yield $UNKNOWN.
   */
  public static BookingPlanUsageType safeValueOf(String rawValue) {
    for (BookingPlanUsageType value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return $UNKNOWN;
  }
}
