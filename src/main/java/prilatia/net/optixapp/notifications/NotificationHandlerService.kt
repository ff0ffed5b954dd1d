/*
 * Turns an FCM data message into a system notification by way of JobScheduler. handleMessage
 * copies the message's fields into a PersistableBundle and schedules an immediate job, and
 * onStartJob rebuilds the matching PushMessage subclass from those extras. After venue info is
 * refreshed, processPushMessage may schedule further work. It then shows a notification with
 * check-in actions, booking-extend actions or a plain tap intent, depending on the message type.
 * The bundle keys written in handleMessage and read in onStartJob must stay in step.
 */
package prilatia.net.optixapp.notifications

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import com.google.firebase.messaging.RemoteMessage

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.venue.VenueRepository

class NotificationHandlerService : JobService() {

    /**
     * Set in onStartJob and read in the asynchronous venue callback, so it holds the message
     * between the two.
     */
    private var pushMessage: PushMessage? = null

    @Inject
    internal lateinit var venueRepository: VenueRepository

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        PrilatiaApplication.appComponent(this).inject(this)
        // Extras that are null or empty mean there is no message, and returning false tells the
        // scheduler no work is pending.
        jobParameters.extras?.takeIf { !it.isEmpty() }?.let {
            // A missing key returns -1, so a message with booking_id 42 and no post_id skips the
            // first branch and becomes a BookingPushMessage.
            val postId = it.getInt("post_id", -1)
            // A post id of 0 or more marks a feed message, a booking id a booking message, a deep
            // link a generic message; otherwise it is a plain message with a location id.
            if (postId > -1) {
                pushMessage = FeedPushMessage(
                        it.getInt("msg_venue_id"),
                        it.getString("msg_title"),
                        it.getString("msg_body"),
                        it.getString("msg_type"),
                        postId.toString())
            }
            else if (it.getInt("booking_id", -1) > -1) {
                pushMessage = BookingPushMessage(
                        it.getInt("msg_venue_id"),
                        it.getString("msg_title"),
                        it.getString("msg_body"),
                        it.getString("msg_type"),
                        it.getInt("booking_id"),
                        it.getInt("availability_in_min"))
            }
            else if (it.getString("deep_link") != null) {
                // Only this branch replaces null strings with empty ones, to match the non-null
                // constructor parameters.
                pushMessage = GenericPushMessage(
                        it.getInt("msg_venue_id"),
                        it.getString("msg_title") ?: "",
                        it.getString("msg_body") ?: "",
                        it.getString("msg_type") ?: "",
                        it.getString("on_click_type"),
                        it.getString("deep_link"))
            }
            else {
                pushMessage = PushMessage(
                        it.getInt("msg_venue_id"),
                        it.getString("msg_title"),
                        it.getString("msg_body"),
                        it.getString("msg_type"),
                        it.getInt("msg_location_id"))
            }

            // Venue info is refreshed before processing, since the display decision may depend on
            // it.
            venueRepository.getFullVenueInfo(true)
                    .subscribe({
                        pushMessage?.let {
                            processPushMessage(pushMessage)
                        }
                        // Passing false means the job is not rescheduled whether or not the venue
                        // refresh succeeded; on failure the message is dropped without a
                        // notification.
                        jobFinished(jobParameters, false)
                    }, {
                        jobFinished(jobParameters, false)
                    })
            // True keeps the job alive until jobFinished is called from the callback.
            return true
        }
        return false
    }

    private fun processPushMessage(pushMessage: PushMessage?) {
        if (pushMessage == null) return

        // Scheduling happens before the display check, so it runs even when no notification is
        // shown.
        NotificationUtils.maybeScheduleJob(this, pushMessage)

        val context = this
        val shouldDisplaySystemNotification = NotificationUtils.shouldDisplaySystemNotification(context, pushMessage)
        if (!shouldDisplaySystemNotification) return

        val intent = NotificationUtils.notificationPendingIntent(context, pushMessage)
        // Messages of the same type get the same notification id, and a null type uses 0; the
        // action services later cancel by this id.
        val notificationId = pushMessage.type?.hashCode() ?: 0

        if (PushTypes.hasCheckInAction(pushMessage.type)) {
            NotificationUtils.notifyWithAction(context,
                    pushMessage.title,
                    pushMessage.body,
                    NotificationUtils.getCheckInActions(context, notificationId, pushMessage.locationId),
                    notificationId)
        } else if (PushTypes.hasBookingEndingAction(pushMessage.type)) {
            // A booking-ending type on any other message class shows no notification.
            if (pushMessage is BookingPushMessage) {
                NotificationUtils.notifyWithAction(context,
                        pushMessage.title,
                        pushMessage.body,
                        NotificationUtils.getBookingExtendActions(context, notificationId, pushMessage.bookingId, pushMessage.availabilityInMin),
                        notificationId)
            }
        } else {
            NotificationUtils.notifyWithDefault(context, pushMessage.title, pushMessage.body, intent, notificationId)
        }
    }

    /**
     * False means an interrupted job is not retried.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }

    companion object {

        /**
         * Every message uses this one job id.
         */
        internal var JOB_ID = 1007
            private set

        fun handleMessage(context: Context, remoteMessage: RemoteMessage) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val jobBuilder = JobInfo.Builder(JOB_ID, ComponentName(context, NotificationHandlerService::class.java))
                    .setMinimumLatency(1)
                    .setOverrideDeadline(1)
            // Empty data still schedules a job, but with no extras, so onStartJob returns false at
            // once.
            if (remoteMessage.data.isNotEmpty()) {
                // The parsed subclass decides which optional keys are written below.
                val fcmMessage = PushMessage.fromFCMDataPayload(remoteMessage.data)
                val persistableBundle = PersistableBundle()

                persistableBundle.putInt("msg_venue_id", fcmMessage.venueId)
                persistableBundle.putString("msg_title", fcmMessage.title)
                persistableBundle.putString("msg_body", fcmMessage.body)
                persistableBundle.putString("msg_type", fcmMessage.type)
                persistableBundle.putInt("msg_location_id", fcmMessage.locationId)
                // The post id is written only for feed messages, the booking id only for booking
                // messages and the deep link only for generic messages, since their absence is what
                // selects a plain PushMessage in onStartJob.
                if (fcmMessage is FeedPushMessage) {
                    persistableBundle.putInt("post_id", fcmMessage.postId)
                }
                if (fcmMessage is BookingPushMessage) {
                    persistableBundle.putInt("booking_id", fcmMessage.bookingId)
                    persistableBundle.putInt("availability_in_min", fcmMessage.availabilityInMin)
                }
                if (fcmMessage is GenericPushMessage) {
                    persistableBundle.putString("on_click_type", fcmMessage.onClickType)
                    persistableBundle.putString("deep_link", fcmMessage.deepLink)
                }

                jobBuilder.setExtras(persistableBundle)
            }

            scheduler.schedule(jobBuilder.build())
        }
    }
}
