/*
 * Parses the member notification preferences from a server JSON object into one field per known
 * notification type. The constructor walks the keys of notifications.member, converts each key to
 * an integer and routes the matching object through parseSettingItem into the corresponding field.
 * getSettingById looks those fields up by the same type ids. getSettingsByGroup returns them as a
 * list. Any type absent from the data leaves its field null, so both lookups can yield nulls.
 */
package prilatia.net.optixapp.dataModels;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class NotificationSettings {

    public enum NotificationSettingsGroup {
        HOST, GENERAL, MEMBER
    }

    private NotificationSettingItem bookingConfirmation;
    private NotificationSettingItem bookingCancellation;
    private NotificationSettingItem bookingChanged;
    private NotificationSettingItem bookingCancelledPushNotification;
    private NotificationSettingItem bookingReminderPushNotification;
    private NotificationSettingItem checkInConfirmationPushNotification;
    private NotificationSettingItem checkInReminderPushNotification;
    private NotificationSettingItem postCommentedPushNotification;
    private NotificationSettingItem bookingEndingPushNotification;
    private NotificationSettingItem feedPostPushNotification;

    /**
     * Without a "notifications" object every setting field stays null and getSettingById returns
     * null for every id.
     */
    public NotificationSettings(JSONObject data) {
        JSONObject notifications = data.optJSONObject("notifications");
        if (notifications == null) {
            return;
        }

        JSONObject memberNotificationSettings = notifications.optJSONObject("member");
        if (memberNotificationSettings != null) {
            // Each key must be numeric text, since Integer.valueOf throws NumberFormatException on
            // anything else. Numeric keys that match no constant are ignored because the switch
            // has no default branch. Non-object values are skipped by the null check.
            Iterator keys = memberNotificationSettings.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject settingItem = memberNotificationSettings.optJSONObject(key);
                if (settingItem != null) {
                    // The switch unboxes the Integer so it can compare against the int constants
                    // of NotificationSettingItem.
                    switch (Integer.valueOf(key)) {
                        case NotificationSettingItem.BOOKING_CONFIRMATION:
                            bookingConfirmation = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.BOOKING_CANCELLATION:
                            bookingCancellation = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.BOOKING_CHANGE:
                            bookingChanged = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.BOOKING_CANCELLATION_PUSH:
                            bookingCancelledPushNotification = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.BOOKING_REMINDER_PUSH:
                            bookingReminderPushNotification = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH:
                            checkInConfirmationPushNotification = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.CHECK_IN_REMINDER_PUSH:
                            checkInReminderPushNotification = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.POST_COMMENTED_PUSH:
                            postCommentedPushNotification = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.BOOKING_ENDING_PUSH:
                            bookingEndingPushNotification = parseSettingItem(settingItem);
                            break;
                        case NotificationSettingItem.FEED_POST_PUSH:
                            feedPostPushNotification = parseSettingItem(settingItem);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Missing fields fall back to -1 or an empty name, which NotificationSettingItem turns into an
     * UNKNOWN status and a false hidden flag.
     */
    private NotificationSettingItem parseSettingItem(JSONObject data) {
        return new NotificationSettingItem(data.optInt("type_id", -1),
                data.optInt("group_id", -1),
                data.optString("name", ""),
                data.optInt("status", -1),
                data.optInt("hidden", -1));
    }

    /**
     * Returns null both for ids outside the ten known types and for known types the parsed JSON
     * did not contain.
     */
    @Nullable
    public NotificationSettingItem getSettingById(int typeId) {
        NotificationSettingItem item;
        switch (typeId) {
            case NotificationSettingItem.BOOKING_CONFIRMATION:
                item = bookingConfirmation;
                break;
            case NotificationSettingItem.BOOKING_CANCELLATION:
                item = bookingCancellation;
                break;
            case NotificationSettingItem.BOOKING_CHANGE:
                item = bookingChanged;
                break;
            case NotificationSettingItem.BOOKING_CANCELLATION_PUSH:
                item = bookingCancelledPushNotification;
                break;
            case NotificationSettingItem.BOOKING_REMINDER_PUSH:
                item = bookingReminderPushNotification;
                break;
            case NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH:
                item = checkInConfirmationPushNotification;
                break;
            case NotificationSettingItem.CHECK_IN_REMINDER_PUSH:
                item = checkInReminderPushNotification;
                break;
            case NotificationSettingItem.POST_COMMENTED_PUSH:
                item = postCommentedPushNotification;
                break;
            case NotificationSettingItem.BOOKING_ENDING_PUSH:
                item = bookingEndingPushNotification;
                break;
            case NotificationSettingItem.FEED_POST_PUSH:
                item = feedPostPushNotification;
                break;
            default:
                item = null;
                break;
        }
        return item;
    }

    /**
     * HOST and GENERAL always give an empty list. MEMBER always gives ten entries in a fixed
     * display order, with the push reminders ordered differently from their type ids. Entries are
     * null for types absent from the JSON, so callers must check each one.
     */
    private ArrayList<NotificationSettingItem> getSettingsByGroup(NotificationSettingsGroup group) {
        ArrayList<NotificationSettingItem> items = new ArrayList<>();

        switch (group) {
            case HOST:
                break;
            case GENERAL:
                break;
            case MEMBER:
                items.add(bookingConfirmation);
                items.add(bookingCancellation);
                items.add(bookingChanged);

                items.add(bookingCancelledPushNotification);
                items.add(checkInConfirmationPushNotification);
                items.add(checkInReminderPushNotification);
                items.add(bookingReminderPushNotification);
                items.add(postCommentedPushNotification);
                items.add(bookingEndingPushNotification);
                items.add(feedPostPushNotification);
                break;
        }
        return items;
    }

}
