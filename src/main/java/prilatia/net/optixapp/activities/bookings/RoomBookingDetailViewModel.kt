/*
 * Runs the booking detail screen. It reads a BookingInfo from the launching Intent, loads the full
 * booking from BookingsRepository whenever a view attaches, and sends the image, meeting layout
 * and participants to the view. Cancelling and answering an invitation (accept, decline, maybe) go
 * through the same repository. All subscriptions share one CompositeDisposable that is cleared on
 * detach, and every view call is a safe call on a nullable reference.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class RoomBookingDetailViewModel(intent: Intent?,
                                 private val app: PrilatiaApplication,
                                 private val timeSource: TimeSource,
                                 private val venueRepository: VenueRepository,
                                 private val bookingRepository: BookingsRepository)
    : RoomBookingDetailLifecycle.ViewModel {

    private var view: RoomBookingDetailLifecycle.View? = null

    private val disposable = CompositeDisposable()

    /**
     * Read once at construction, so a null Intent or a missing "booking" extra throws
     * IllegalStateException before the screen can use the ViewModel.
     */
    private val bookingInfo: BookingInfo =
            intent?.getParcelableExtra<BookingInfo>("booking")
                    ?: throw IllegalStateException("You must provide booking info to show its detail.")

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException unless the attached view implements the room booking
        // detail View.
        view = callback as RoomBookingDetailLifecycle.View

        loadBookingDetails(false)
    }

    override fun onViewDetached() {
        // clear() rather than dispose() keeps the container usable, so a later attach can add new
        // subscriptions.
        disposable.clear()
        view = null
    }

    /**
     * isLoading is true only on reloads after an invitation answer, where the refreshing indicator
     * is already on. Both the success path and the error path then switch it off. The first load
     * passes false and leaves the indicator alone.
     */
    private fun loadBookingDetails(isLoading: Boolean = false) {
        disposable.add(bookingRepository.getBooking(bookingInfo.bookingId)
                .withDefaultThreading()
                .subscribe(
                        { detailedBooking ->
                            if(isLoading){
                                view?.showRefreshing(false, false)
                            }
                            view?.showWorkspaceImage(detailedBooking.wsImageUrl)
                            view?.showSkypeMeetingLayout(detailedBooking)
                            showParticipants(detailedBooking)
                        },
                        {
                            Timber.e(it)
                            if (isLoading) {
                                view?.showRefreshing(false, false)
                            }
                            view?.showError(it)
                        }
                ))
    }

    override fun cancelBooking() {
        disposable.add(bookingRepository.cancelBooking(bookingInfo)
            .observeOnMain()
                .logErrors()
                .subscribe(
                        { onBookingCancelled() },
                        { onBookingCancelledFailed(it) }
                ))
    }

    private fun onBookingCancelled() {
        // Both times are in seconds. With checkinTime 1000 and now 1200 the booking had started,
        // so the "end" toast is shown. If they are equal, the "cancel" toast is shown.
        val message = if (bookingInfo.checkinTime < timeSource.currentTimeSeconds()) {
            app.getString(R.string.activityBookingDetailActivity_end_toast)
        } else {
            app.getString(R.string.activityBookingDetailActivity_cancel_toast)
        }
        view?.onBookingCancelled(message)
    }

    private fun onBookingCancelledFailed(throwable: Throwable) {
        // A Volley error with code 500 shows the detail text from the error itself. Any other
        // failure falls back to a local message, chosen by the same check-in versus now test used
        // on success.
        if (throwable is VolleyNetworkException && throwable.code == 500) {
            view?.showError(throwable, throwable.detail)
        } else {
            val errorMessage = if (bookingInfo.checkinTime < timeSource.currentTimeSeconds()) {
                app.getString(R.string.errorBookingDetailEnd)
            } else {
                app.getString(R.string.FeedFragment_booking_cancel_failed)
            }

            view?.showError(throwable, errorMessage)
        }
    }

    override fun acceptBookingInvitation() {
        view?.showRefreshing(true, false)
        disposable.add(bookingRepository.acceptBookingInvitation(bookingInfo.bookingId)
                .withDefaultThreading()
                .subscribe(
                        {
                            // The repository's in-memory data is invalidated first. Details then
                            // reload with isLoading true, so the indicator turned on above is
                            // switched off when that load finishes.
                            bookingRepository.invalidateMemory()
                            loadBookingDetails(true)
                        },
                        { view?.showError(it) }
                ))
    }

    override fun declineBookingInvitation() {
        view?.showRefreshing(true, false)
        disposable.add(bookingRepository.declineBookingInvitation(bookingInfo.bookingId)
                .withDefaultThreading()
                .subscribe(
                        {
                            bookingRepository.invalidateMemory()
                            loadBookingDetails(true)
                        },
                        { view?.showError(it) }
                ))
    }

    override fun maybeBookingInvitation() {
        view?.showRefreshing(true, false)
        disposable.add(bookingRepository.maybeBookingInvitation(bookingInfo.bookingId)
                .withDefaultThreading()
                .subscribe(
                        {
                            bookingRepository.invalidateMemory()
                            loadBookingDetails(true)
                        },
                        { view?.showError(it) }
                ))
    }

    /**
     * The parameter shadows the field, so the type check uses the freshly loaded booking.
     * Participants are shown only for room bookings.
     */
    private fun showParticipants(bookingInfo: BookingInfo) {
        if (bookingInfo.bookingType == Workspace.BOOKING_TYPE_ROOM) {
            view?.showParticipants(bookingInfo)
        }
    }
}
