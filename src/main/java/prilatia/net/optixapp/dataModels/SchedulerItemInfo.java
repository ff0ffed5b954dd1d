package prilatia.net.optixapp.dataModels;

/**
 * One span of a day schedule in minutes after midnight, e.g. a busy slot or a booking. A span
 * made with a colour is a booking: it gets a left stripe in that colour and may carry the name of
 * the person who booked it.
 */
public class SchedulerItemInfo {
    public int startTimeMinutes;
    public int endTimeMinutes;
    public boolean showLeftStrip;
    public int leftStripeColor;
    public boolean hasBookingAfter;
    public String firstName;
    public String lastName;

    public SchedulerItemInfo(int startMinute, int endMinute) {
        this.startTimeMinutes = startMinute;
        this.endTimeMinutes = endMinute;
    }

    public SchedulerItemInfo(int startMinute, int endMinute, int leftStripeColor) {
        this(startMinute, endMinute);
        this.showLeftStrip = true;
        this.leftStripeColor = leftStripeColor;
    }

    public void setUserInformation(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Set when another booking starts right where this one ends.
     */
    public void setHasBookingAfter(boolean hasBookingAfter) {
        this.hasBookingAfter = hasBookingAfter;
    }
}
