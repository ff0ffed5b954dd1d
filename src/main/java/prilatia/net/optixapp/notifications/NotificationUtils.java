package prilatia.net.optixapp.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.GenericNotificationDeepLinkService;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Builds and posts the app's system notifications: push messages (plain, or with check-in or
 * booking-extend actions) and the ongoing notifications of the foreground presence services.
 */
public final class NotificationUtils {

    static final String CHANNEL_PUSH = "optixapp.PUSH";
    static final String CHANNEL_BEACON_RANGING = "optixapp.BEACON_RANGING";

    /**
     * Extensions offered on a booking-ending notification, in minutes; only those that fit in the
     * time the workspace stays free are shown.
     */
    private static final int[] EXTEND_OPTIONS_MIN = {15, 30, 60};

    private NotificationUtils() {
    }

    /**
     * Starts the background sync whose data the message says has changed, so screens show it even
     * if the notification is never opened.
     */
    public static void maybeScheduleJob(Context context, PushMessage message) {
        String type = message.getType();
        if (type == null) return;

        if (type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_CHAT_MESSAGE)) {
            ConnectService.sync(context);
        } else if (type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_NEW_FEED)
                || type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_COMMENT)) {
            FeedListDownloaderService.sync(context);
        } else if (type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_BOOKING_CANCELLED)
                || type.equalsIgnoreCase(PushTypes.NOTIFICATION_TYPE_BOOKING_ENDING)) {
            BookingService.sync(context);
        }
    }

    /**
     * A message for another venue is shown only in a network app, where the user belongs to
     * several venues; a message without a venue id is always shown.
     */
    public static boolean shouldDisplaySystemNotification(Context context, PushMessage message) {
        VenueManager venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
        return message.getVenueId() <= 0
                || message.getVenueId() == venueManager.getVenueId()
                || venueManager.isNetwork();
    }

    /**
     * What a tap on the notification opens: a feed post, a generic message's deep link, or else the
     * app from its start screen. A message for another venue of the network carries that venue as
     * network_switching_venue_id, so it is selected first.
     */
    public static PendingIntent notificationPendingIntent(Context context, PushMessage message) {
        int switchingVenueId = switchingVenueId(context, message);

        if (message instanceof FeedPushMessage && ((FeedPushMessage) message).getPostId() > -1) {
            Intent intent = FeedDetailSetUpService.getIntent(context, ((FeedPushMessage) message).getPostId());
            if (switchingVenueId > -1) {
                intent.putExtra("network_switching_venue_id", switchingVenueId);
            }
            return PendingIntent.getService(context, requestCode(message), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (message instanceof GenericPushMessage && ((GenericPushMessage) message).getDeepLink() != null) {
            Intent intent = GenericNotificationDeepLinkService.getIntent(context, ((GenericPushMessage) message).getDeepLink());
            return PendingIntent.getService(context, requestCode(message), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (switchingVenueId > -1) {
            intent.putExtra("network_switching_venue_id", switchingVenueId);
        }
        return PendingIntent.getActivity(context, requestCode(message), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void notifyWithDefault(Context context, String title, String body, PendingIntent contentIntent, int notificationId) {
        NotificationCompat.Builder builder = pushBuilder(context, title, body)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    /**
     * Posts a notification carrying the given action buttons; tapping its body opens the app.
     */
    public static void notifyWithAction(Context context, String title, String body, List<NotificationCompat.Action> actions, int notificationId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = pushBuilder(context, title, body)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    /**
     * One "Check in" action that starts NotificationCheckInService for the location; the service
     * cancels the notification when done.
     */
    public static List<NotificationCompat.Action> getCheckInActions(Context context, int notificationId, int locationId) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        PendingIntent checkIn = PendingIntent.getService(context, notificationId,
                NotificationCheckInService.getIntent(context, notificationId, locationId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        actions.add(new NotificationCompat.Action(0, "Check in", checkIn));
        return actions;
    }

    /**
     * One action per extension that fits in the free time after the booking, e.g. 40 free minutes
     * give "+15 min" and "+30 min". Each starts NotificationBookingExtendService.
     */
    public static List<NotificationCompat.Action> getBookingExtendActions(Context context, int notificationId, int bookingId, int availabilityInMin) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (int minutes : EXTEND_OPTIONS_MIN) {
            if (minutes > availabilityInMin) break;
            PendingIntent extend = PendingIntent.getService(context, notificationId + minutes,
                    NotificationBookingExtendService.getIntent(context, notificationId, bookingId, minutes),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            actions.add(new NotificationCompat.Action(0, "+" + minutes + " min", extend));
        }
        return actions;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    public static void clearDisplayedNotificationsIfAny(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Puts the service in the foreground with an ongoing notification on its own channel; on O and
     * later a service started with startForegroundService must do this promptly.
     */
    public static void buildForegroundNotification(Service service, String channelId, String channelName,
                                                   String title, String text, int notificationId) {
        createChannel(service, channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        Notification notification = new NotificationCompat.Builder(service, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        service.startForeground(notificationId, notification);
    }

    /**
     * The ongoing notification shown while beacons are scanned in the foreground.
     */
    public static Notification buildBeaconForegroundNotification(Context context) {
        createChannel(context, CHANNEL_BEACON_RANGING, "Bluetooth beacon scanning", NotificationManager.IMPORTANCE_LOW);
        return new NotificationCompat.Builder(context, CHANNEL_BEACON_RANGING)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Using beacons for location")
                .setContentText("Bluetooth beacons improve location accuracy")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private static NotificationCompat.Builder pushBuilder(Context context, String title, String body) {
        createChannel(context, CHANNEL_PUSH, "Notifications", NotificationManager.IMPORTANCE_HIGH);
        return new NotificationCompat.Builder(context, CHANNEL_PUSH)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
    }

    private static void createChannel(Context context, String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
            }
        }
    }

    /**
     * -1 unless the message is for a venue other than the current one.
     */
    private static int switchingVenueId(Context context, PushMessage message) {
        VenueManager venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
        if (message.getVenueId() > 0 && message.getVenueId() != venueManager.getVenueId()) {
            return message.getVenueId();
        }
        return -1;
    }

    private static int requestCode(PushMessage message) {
        return message.getType() != null ? message.getType().hashCode() : 0;
    }
}
