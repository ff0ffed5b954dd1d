/*
 * Holds one notification preference: the type and group ids, display name, a three-state status
 * and a hidden flag.
 */
package prilatia.net.optixapp.dataModels;

public class NotificationSettingItem {

    /**
     * These type ids match the numeric keys NotificationSettings reads from the "member" settings
     * object and the ids getSettingById accepts.
     */
    public final static int BOOKING_CONFIRMATION = 19;
    public final static int BOOKING_CANCELLATION = 20;
    public final static int BOOKING_CHANGE = 21;
    public final static int BOOKING_CANCELLATION_PUSH = 23;
    public final static int BOOKING_REMINDER_PUSH = 24;
    public final static int CHECK_IN_CONFIRMATION_PUSH = 26;
    public final static int CHECK_IN_REMINDER_PUSH = 27;
    public final static int POST_COMMENTED_PUSH = 30;
    public final static int BOOKING_ENDING_PUSH = 32;
    public final static int FEED_POST_PUSH = 33;

    private final int type_id;
    private final int group_id;
    private final String name;
    private NotificationStatus status;
    private final boolean hidden;

    /**
     * The integer status maps to three states: below 0 becomes UNKNOWN, 0 becomes OFF and anything
     * positive becomes ON. The hidden flag is true only for positive values, so the -1 default
     * used by the parser gives false.
     */
    public NotificationSettingItem(int type_id, int group_id, String name, int status, int hidden) {
        this.type_id = type_id;
        this.group_id = group_id;
        this.name = name;
        if (status < 0) {
            this.status = NotificationStatus.UNKNOWN;
        } else {
            this.status = status == 0 ? NotificationStatus.OFF : NotificationStatus.ON;
        }
        this.hidden = hidden > 0;
    }

    public int getType_id() {
        return type_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public boolean getHidden() {
        // The parsed hidden flag is ignored; every setting is shown.
        return false;
    }

    public enum NotificationStatus {
        UNKNOWN, ON, OFF
    }
}
