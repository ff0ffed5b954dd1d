/*
 * Extends a booking from a notification action. The caller builds an intent with getIntent, and
 * onStartCommand reads its extras, fetches the booking and requests a longer duration. It then
 * replaces the action notification with a success or failure notice. Both repositories are
 * injected in onCreate, which runs before onStartCommand, and each outcome cancels the original
 * notification and stops the service before posting the result.
 */
package prilatia.net.optixapp.notifications

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.support.v4.app.TaskStackBuilder

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingExtendedEvent
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.VenueRepository

import timber.log.Timber

class NotificationBookingExtendService: Service() {
    @Inject
    lateinit var bookingRepository: BookingsRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    override fun onCreate() {
        super.onCreate()
        PrilatiaApplication.appComponent(this).inject(this)
    }

    /**
     * Only started use is supported; any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder? = throw IllegalArgumentException("Not possible to bind.")

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra yields -1 for that value.
        extendBooking(intent?.getIntExtra(EXTRA_NOTIFICATION_ID, -1) ?: -1,
                intent?.getIntExtra(EXTRA_BOOKING_ID, -1) ?: -1,
                intent?.getIntExtra(EXTRA_EXTENDING_MIN, -1) ?: -1)

        // If the process is killed before the request finishes, the system does not restart the
        // service.
        return START_NOT_STICKY
    }

    private fun extendBooking(notificationId: Int, bookingId: Int, extendingMin: Int) {
        bookingRepository
                .getBooking(bookingId)
                .flatMap { info: BookingInfo ->
                    bookingRepository.extendBooking(bookingId, info.durationAs(TimeUnit.SECONDS).toInt() + 60 * extendingMin) }
                .subscribe({ bookingInfos ->
                    Timber.i("Extended booking $bookingId")

                    // Listeners are told through the bus event before the repository's in-memory
                    // data is invalidated.
                    RxBus.instance().send(BookingExtendedEvent())
                    bookingRepository.invalidateMemory()

                    // Cancelling first removes the action notification before the confirmation is
                    // posted, and the confirmation uses the booking id as its own notification id.
                    finishService(notificationId)
                    showConfirmationNotification(bookingInfos)
                }, { error ->
                    Timber.i("Error while extending booking")
                    finishService(notificationId)
                    showFailureNotification(bookingId)
                })
    }

    private fun finishService(notificationId: Int) {
        NotificationUtils.cancelNotification(this, notificationId)
        stopSelf()
    }

    private fun showConfirmationNotification(bookingInfos: BookingInfos) {
        // Nothing is shown if the result holds no booking.
        val bookingInfo = bookingInfos.first()
        if (bookingInfo != null) {

            // The checkout time is converted to minutes of the day and then formatted for display.
            val checkoutTime = AppUtil.timeString(this, AppUtil.getDayMinutes(this, bookingInfo.checkoutTime))
            
            val destinationIntent = Intent(this, MainActivity::class.java)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(destinationIntent)
            // Request code 0 with FLAG_UPDATE_CURRENT means this notification and the failure
            // notification share one pending intent to MainActivity, built with its parent stack
            // for back navigation.
            val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

            NotificationUtils.notifyWithDefault(this,
                    "Booking successfully extended",
                    "Booking extended to $checkoutTime",
                    pendingIntent,
                    bookingInfo.bookingId)
        }
    }

    private fun showFailureNotification(bookingId: Int) {
        val destinationIntent = Intent(this, MainActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(destinationIntent)
        val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        NotificationUtils.notifyWithDefault(this,
                "Something went wrong",
                "Sorry, we're unable to extend your booking",
                pendingIntent,
                bookingId)
    }

    companion object {
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        const val EXTRA_EXTENDING_MIN = "extending_min"
        const val EXTRA_BOOKING_ID = "booking_id"

        @JvmStatic
        fun getIntent(context: Context, notificationId: Int, bookingId: Int, extendingMin: Int) = Intent(context, NotificationBookingExtendService::class.java).apply {
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            putExtra(EXTRA_EXTENDING_MIN, extendingMin)
            putExtra(EXTRA_BOOKING_ID, bookingId)
        }
    }
}
