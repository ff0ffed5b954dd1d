package prilatia.net.optixapp.services;

import android.app.PendingIntent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.BookingPushMessage;
import prilatia.net.optixapp.notifications.NotificationHandlerService;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.notifications.PushMessage;
import prilatia.net.optixapp.notifications.PushTypes;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Timber.d("New push message from: " + remoteMessage.getFrom());
        BeaconsLog.d("New push message from: " + remoteMessage.getFrom());

        // proceed only if the user is logged
        if (!APIAuthService.isLoggedIn(this)) return;

        // When the venue is not yet set, the whole RemoteMessage is handed off, even one with an
        // empty data map.
        if (isAppReadyToHandleNotifications()) {
            // we handle only notifications with data messages
            if (remoteMessage.getData().size() > 0) {
                handlePushMessage(PushMessage.fromFCMDataPayload(remoteMessage.getData()));
            }
        } else {
            // the notification arrived but the app is not yet ready to handle it (not fully initialized)
            NotificationHandlerService.Companion.handleMessage(this, remoteMessage);
        }
    }

    /**
     * We consider that the app is ready to handle notifications after venue has been initialized.
     * @return true if ready to handle notifications
     */
    private boolean isAppReadyToHandleNotifications() {
        return APIVenueService.venue != null;
    }

    private void handlePushMessage(final PushMessage message) {
        BeaconsLog.d("New push message: " + message.getTitle());

        // maybe schedule job if by any means the push message processing failed for some reason
        NotificationUtils.maybeScheduleJob(this, message);

        // display a system notification only when it should be shown
        if (!NotificationUtils.shouldDisplaySystemNotification(this, message)) return;

        // Only the default branch below uses this intent.
        PendingIntent notificationPendingIntent = NotificationUtils
                .notificationPendingIntent(this, message);

        // The id is the type's hashCode, and 0 when the type is null. All messages of one type
        // share an id.
        int notificationId = 0;
        if (message.getType() != null) {
            notificationId = message.getType().hashCode();
        }
        // if the push type should have a check-in action, we add it
        if (PushTypes.hasCheckInAction((message.getType()))) {
            NotificationUtils.notifyWithAction(this, message.getTitle(), message.getBody(),
                    NotificationUtils.getCheckInActions(this, notificationId, message.getLocationId()),
                    notificationId);

            // if it has a booking-ending action, we add the extend actions
        } else if (PushTypes.hasBookingEndingAction(message.getType())) {
            // A booking-ending type that is not a BookingPushMessage shows no notification at all,
            // not even the default one.
            if (message instanceof BookingPushMessage) {

                NotificationUtils.notifyWithAction(this, message.getTitle(), message.getBody(),
                        NotificationUtils.getBookingExtendActions(this,
                                notificationId,
                                ((BookingPushMessage) message).getBookingId(),
                                ((BookingPushMessage) message).getAvailabilityInMin()),
                        notificationId);
            }

            // we use default single action otherwise
        } else NotificationUtils.notifyWithDefault(this, message.getTitle(), message.getBody(),
                notificationPendingIntent, notificationId);
    }
}
