/*
 * Checks the user in to a location from a notification action. getIntent packs the notification
 * and location ids, and onStartCommand reads them and calls the repository. Success posts a
 * CheckInEvent on the bus. The repositories are injected in onCreate before any command runs.
 */
package prilatia.net.optixapp.notifications

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.CheckInEvent
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.utilities.rx.RxBus

import timber.log.Timber

class NotificationCheckInService: Service() {
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    override fun onCreate() {
        super.onCreate()
        PrilatiaApplication.appComponent(this).inject(this)
    }

    override fun onBind(intent: Intent): IBinder? = throw IllegalArgumentException("Not possible to bind.")

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives -1 for that id.
        checkIn(intent?.getIntExtra(EXTRA_NOTIFICATION_ID, -1) ?: -1,
                intent?.getIntExtra(EXTRA_LOCATION_ID, -1) ?: -1)
        // Unlike the booking extend service, this one returns the base class's default start mode
        // rather than START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun checkIn(notificationId: Int, locationId: Int) {
        // The notification is cancelled and the service stopped only from the error and completion
        // callbacks; the success callback just posts the event and logs.
        userRepository
                .checkIn(locationId)
                .subscribe({
                    RxBus.instance().send(CheckInEvent())
                    Timber.i("Checked in to venue")
                }, { error ->
                    Timber.i("Error while checking in to venue")
                    finishService(notificationId)
                }, {
                    Timber.i("Completed check in service")
                    finishService(notificationId)
                })
    }

    private fun finishService(notificationId: Int) {
        NotificationUtils.cancelNotification(this, notificationId)
        stopSelf()
    }

    companion object {
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        const val EXTRA_LOCATION_ID = "location_id"

        @JvmStatic
        fun getIntent(context: Context, notificationId: Int, locationId: Int) = Intent(context, NotificationCheckInService::class.java).apply {
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            putExtra(EXTRA_LOCATION_ID, locationId)
        }
    }
}
