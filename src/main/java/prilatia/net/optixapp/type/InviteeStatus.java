package prilatia.net.optixapp.type;

public enum InviteeStatus {
  PENDING("PENDING"),
  ATTENDING("ATTENDING"),
  NOT_ATTENDING("NOT_ATTENDING"),
  MAYBE("MAYBE"),
  /**
   * Constant for unknown enum values
   */
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  InviteeStatus(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  /**
   * Any string that is not one of the raw values above, null included, gives $UNKNOWN.
   */
  public static InviteeStatus safeValueOf(String rawValue) {
    for (InviteeStatus value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return $UNKNOWN;
  }
}
