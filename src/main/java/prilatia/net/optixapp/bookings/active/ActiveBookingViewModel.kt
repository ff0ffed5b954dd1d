/*
 * Loads the user's active room and desk bookings, pairs them with venue workspaces and pushes the
 * result to an attached view, and also handles cancel and extend requests. onViewAttached starts
 * both a load and a bus subscription. All subscriptions share one CompositeDisposable that
 * onViewDetached clears, so a view must be attached before results can be shown. The bookings
 * field keeps the last loaded result: it is reset at the start of each load, filled by doOnNext,
 * and saved to or restored from a Bundle. Cancel and extend go through the repository and report
 * back through the view, and a cancel then reloads with forceRefresh.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingCancelledEvent
import prilatia.net.optixapp.bookings.model.BookingExtendedEvent
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class ActiveBookingViewModel(private val app: PrilatiaApplication, private val bookingsRepository: BookingsRepository, private val venueRepository: VenueRepository) : ActiveBookingLifecycle.ViewModel {

    /**
     * The last loaded result. It is null while a load runs or when nothing matched, and both the
     * load's completion callback and cancelActiveBooking test for that.
     */
    private var bookings: ActiveBookings? = null
    private var view: ActiveBookingLifecycle.View? = null
    /**
     * Holds the load, cancel, extend and bus subscriptions, so clearing it on detach stops every
     * pending callback.
     */
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view is not an
        // ActiveBookingLifecycle.View.
        view = callback as ActiveBookingLifecycle.View

        loadActiveBookings(false)
        subscribeToDataChanges()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getActiveBookings(): ActiveBookings? {
        return bookings
    }

    override fun loadActiveBookings(forceRefresh: Boolean) {

        // This is reset first so the completion callback can tell whether this run produced
        // anything.
        bookings = null

        // Declined bookings are dropped. If nothing remains, the isNotEmpty filter lets the stream
        // complete without an item, and the completion branch then shows the empty state.
        disposable.add(
                combineRoomAndDeskBookings(forceRefresh)
                        .flatMapIterable { it -> it }   // Flatten list of BookingInfos
                        .filter { it -> it.ownerStatus != Participant.INVITATION_STATUS_NOT_GOING }
                        .toList().toFlowable()          // Repackage filtered data as list
                        .filter { it -> it.isNotEmpty() }
                        .flatMap { bookingInfos -> createActiveBooking(bookingInfos) }
                        .compose(RxUtils.withFlowableFastestDelay(LOADING_DELAY_IN_MILLIS))
                        .doOnNext { bookings = it }
                        .subscribe(
                                { view?.showActiveBooking(it) },
                                { e -> view?.showError(e) },
                                {
                                    // This is true only when no ActiveBookings was emitted during
                                    // this load.
                                    if (bookings == null) {
                                        view?.showNoActiveBooking()
                                    }
                                })
        )
    }

    /**
     * zip pairs each emission of the room source with the matching emission of the desk source. In
     * each merged list, rooms come before desks, and the stream stops after the shorter source's
     * last emission.
     */
    private fun combineRoomAndDeskBookings(forceRefresh: Boolean): Flowable<List<BookingInfo>> {
        // Room and desk bookings are fetched separately and merged into one list
        return Flowable.zip(
                bookingsRepository.getActiveBookings(forceRefresh, ROOMS),
                bookingsRepository.getActiveBookings(forceRefresh, DESKS),
                BiFunction<List<BookingInfo>, List<BookingInfo>, List<BookingInfo>> { roomBookings, deskBookings ->
                    ArrayList<BookingInfo>().apply {
                        addAll(roomBookings)
                        addAll(deskBookings)
                    }})
    }

    /**
     * Workspaces are read without a forced refresh. One ActiveBookings is emitted once the
     * workspace stream yields its first list.
     */
    private fun createActiveBooking(bookingInfos: List<BookingInfo>): Flowable<ActiveBookings> {
        return Flowable.zip(
                Flowable.just(bookingInfos),
                venueRepository.getWorkspaces(false),
                BiFunction<List<BookingInfo>, List<Workspace>, ActiveBookings> { bis, workspaces -> ActiveBookings(bis, workspaces) })
    }

    override fun cancelActiveBooking(info: BookingInfo) {
        // The view switches to the empty state before the request is sent. If nothing was loaded,
        // the method stops here without calling the repository.
        view?.showNoActiveBooking()

        if (bookings == null)
            return

        disposable.add(
                bookingsRepository.cancelBooking(info)
                        .observeOnMain()
                        .subscribe(
                                { view?.showBookingCanceled()
                                    // After a success, the bookings are reloaded from the server
                                    // so the screen reflects the cancellation.
                                    loadActiveBookings(true)
                                    },
                                { e ->  view?.showError(e)
                                    // The bookings are reloaded on failure as well, so the view
                                    // leaves the empty state it was given above.
                                    loadActiveBookings(true)
                                })
        )
    }

    override fun extendBooking(info: BookingInfo, extendedBookingCostInfo: ExtendedBookingCostInfo) {
        // The new total is given in seconds. For example, a 90-minute booking (5400 s) extended by
        // 30 minutes gives 5400 + 30 × 60 = 7200.
        val updatedDuration = info.durationAs(TimeUnit.SECONDS).toInt() +  (extendedBookingCostInfo.extendedMinutes * 60)

        disposable.add(
            bookingsRepository.extendBooking(info.bookingId, updatedDuration)
                    .observeOnMain()
                    .subscribe(
                            { view?.bookingExtended(info, extendedBookingCostInfo) },
                            { e -> view?.showError(e) })
        )
    }

    override fun restoreState(savedState: Bundle?) {
        if (savedState == null)
            return

        // The key must match the one used in saveState.
        bookings = savedState.getParcelable("activeBookings")
    }

    override fun saveState(outState: Bundle) {
        // Nothing is written when bookings is null, so a later restoreState reads null again.
        bookings?.run {
            outState.putParcelable("activeBookings", this)
        }
    }

    /**
     * Listens on the app-wide RxBus on the main thread. Both cancel and extend events reach the
     * view as bookingExtended(null, null), and any other event type is ignored.
     */
    private fun subscribeToDataChanges() {
        val dataChangeObservable = RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())

        disposable.add(
                dataChangeObservable
                        .subscribe ({ t ->

                            when (t) {
                                is BookingCancelledEvent ->
                                    view?.bookingExtended(null, null)
                                is BookingExtendedEvent ->
                                    view?.bookingExtended(null, null)
                            }
                        })
        )
    }



    companion object {

        private var LOADING_DELAY_IN_MILLIS = 700
        private val NOW = APIBookingService.MyBookingsTimeFilter.NOW
        private val ROOMS = APIBookingService.MyBookingsCategory.ROOM
        private val DESKS = APIBookingService.MyBookingsCategory.DESK
    }
}
