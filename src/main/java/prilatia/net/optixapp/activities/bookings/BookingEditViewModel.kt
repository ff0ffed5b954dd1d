/*
 * Keeps the editable state of an existing booking, seeded from the starting intent, and uses it to
 * drive the booking edit screen. The editable state is the title, notes, participants and a newly
 * chosen start and end time. Through BookingsRepository the screen can validate a new time range
 * to get its cost, save the changes, or cancel the booking. Every result comes back on the main
 * thread and reaches the screen through the nullable view, so nothing is shown while no view is
 * attached. Times are Int seconds, the same unit as timeSource.currentTimeSeconds().
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.emptyAsNull
import prilatia.net.optixapp.utilities.getParcelableOrThrow
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import timber.log.Timber

class BookingEditViewModel(
        starter: Intent?,
        private val app: PrilatiaApplication,
        private val timeSource: TimeSource,
        private val bookingsRepository: BookingsRepository,
        private val venueRepository: VenueRepository) : BookingEditLifecycle.ViewModel {
    /**
     * Every repository subscription goes in here. Detaching calls clear(), which stops pending
     * results but leaves the container usable when a view attaches again.
     */
    private val disposable = CompositeDisposable()
    private var view: BookingEditLifecycle.View? = null

    /**
     * Read once at construction; every other field and every request starts from this booking.
     */
    private val bookingInfo: BookingInfo = starter.getParcelableOrThrow("bookingInfo")
    /**
     * Null stands for "no title"; the getters turn null title or notes back into an empty string.
     */
    private var bookingTitle = emptyAsNull(bookingInfo.bookingTitle)
    private var bookingNotes = emptyAsNull(bookingInfo.notes)
    /**
     * A separate list, so adding or removing participants never changes bookingInfo.participants.
     */
    private var currentParticipants: ArrayList<Participant>? = ArrayList<Participant>().apply {
        addAll(bookingInfo.participants)
    }

    /**
     * Holds the first cost from the last successful validateBooking; stays null until one
     * succeeds.
     */
    private var newValidatedCost: BookingCost? = null
    /**
     * Null means the user has not picked a new time. updateRoomBooking then sends null start and
     * duration.
     */
    private var newSelectedStartTime: Int? = null
    private var newSelectedEndTime: Int? = null
    /**
     * Set to "save" or "cancel" only when that request succeeds, so the screen can tell which
     * action finished it.
     */
    private var activityDismissionTriggeredBy: String? = null

    private val timeZone: TimeZone

    /**
     * Resolved once from the workspace's venue location. onEditBookingTimeClicked uses it, and the
     * view reads it through getTimeZone.
     */
    init {
        val wsId = bookingInfo.wsId
        val location = VenueLocation.getLocationFromWorkspaceId(wsId)
        timeZone = AppUtil.getVenueTimezone(app, location)
    }

    /**
     * Null unless both times are set. For start 36000 and end 39600 it gives 3600; after a failed
     * validation both are -1, so it gives 0.
     */
    private val durationInSeconds: Int?
        get() {
            val startTime = newSelectedStartTime
            val endTime = newSelectedEndTime
            return if (startTime != null && endTime != null) endTime - startTime else null
        }

    /**
     * The callback must implement BookingEditLifecycle.View, otherwise the cast throws.
     */
    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as BookingEditLifecycle.View?

        // Enable UI
        this.view?.enableTitleEditing(true)
        // Only room bookings let the participant list be edited.
        if (bookingInfo.bookingType == Workspace.BOOKING_TYPE_ROOM) {
            this.view?.enableParticipantsEditing(true)
        } else {
            this.view?.enableParticipantsEditing(false)
        }
        this.view?.enableNotesEditing(true)
    }

    override fun onViewDetached() {
        disposable.clear()
        this.view = null
    }

    /**
     * Linear scan matching on userId alone; returns the first match, or null if none.
     */
    override fun getParticipantInParticipantArray(participantArrayList: ArrayList<Participant>, m_participant: Participant): Participant? {
        val iterator = participantArrayList.iterator()
        while (iterator.hasNext()) {
            val contact = iterator.next()
            if (contact.userId == m_participant.userId) {
                return contact
            }
        }
        return null
    }

    /**
     * Mutates the caller's list and drops every entry with the same userId. It removes through the
     * iterator, which avoids a ConcurrentModificationException.
     */
    override fun removeParticipantIfExistsInArrayList(participantArrayList: ArrayList<Participant>, m_participant: Participant) {
        val participants = participantArrayList.iterator()
        while (participants.hasNext()) {
            val participant = participants.next()
            val containsParticipant = participant.userId == m_participant.userId
            if (containsParticipant) {
                participants.remove()
            }
        }
    }

    /**
     * Sends the current title, notes, participant emails and any new time range as a single
     * update. Only VolleyNetworkException failures produce an error message; any other failure
     * just resets the refresh state and buttons.
     */
    override fun updateRoomBooking() {
        disposable.add(bookingsRepository.updateBooking(bookingInfo.bookingId,
                newSelectedStartTime,
                durationInSeconds,
                bookingInfo.planId,
                bookingInfo.planType,
                bookingTitle,
                bookingNotes,
                getEmailsFromParticipants(getCurrentParticipants()))
                .observeOnMain()
                .subscribe({
                    activityDismissionTriggeredBy = "save"
                    view?.showRefreshing(false, true)
                    view?.enableButtons(true)
                }, {
                    error ->
                    run {
                        view?.showRefreshing(false, false)
                        view?.enableButtons(true)

                        if (error is VolleyNetworkException)
                            view?.showError(error.code, error.errorMessage, error.detail)
                    }
                }))

    }

    override fun cancelRoomBooking() {
        // A booking whose checkout is at or before now cannot be cancelled. With checkout 1000 and
        // now 1000 the dialog appears and no request is sent.
        if (bookingInfo.checkoutTime <= timeSource.currentTimeSeconds()) {
            view?.showBookingAlreadyEndedDialog()
        } else {
            // Buttons stay disabled until either callback re-enables them, so repeated taps cannot
            // send a second cancel.
            view?.showRefreshing(true, true)
            view?.enableButtons(false)
            disposable.add(bookingsRepository.cancelBooking(bookingInfo)
                    .observeOnMain()
                    .subscribe({
                        activityDismissionTriggeredBy = "cancel"
                        view?.showRefreshing(false, true)
                        view?.enableButtons(true)
                    }, {
                        error ->
                        view?.showRefreshing(false, false)
                        view?.enableButtons(true)

                        if (error is VolleyNetworkException)
                            view?.showError(error.code, error.errorMessage, error.detail)
                    }))
        }
    }

    /**
     * Asks for the cost of the new range on this booking's single workspace, using its plan and
     * passing its bookingId.
     */
    override fun validateBooking() {
        view?.showRefreshing(true, false)
        val bookingId: Int? = bookingInfo.bookingId
        disposable.add(bookingsRepository.validateBooking(
                workspacesIds = listOf(bookingInfo.wsId),
                startInSeconds = newSelectedStartTime,
                bookingId = bookingId,
                durationInSeconds = durationInSeconds,
                planId = bookingInfo.planId,
                planType = bookingInfo.planType)
                .observeOnMain()
                .logErrors()
                .subscribe({ costs ->
                    view?.showRefreshing(false, false)
                    // Only the first returned cost is kept.
                    newValidatedCost = costs.first()
                }, {
                    error ->
                    run {
                        view?.showRefreshing(false, false)
                        if (error is VolleyNetworkException)
                            view?.showError(error.code, error.errorMessage, error.detail)
                        // -1 marks the chosen range as rejected, so the stale choice is not kept
                        // as a valid selection.
                        newSelectedStartTime = -1
                        newSelectedEndTime = -1
                    }
                }))
    }

    /**
     * The scheduler window starts at the new start time if one is set, otherwise at the original
     * check-in.
     */
    override fun onEditBookingTimeClicked() {
        val min = newSelectedStartTime ?: bookingInfo.checkinTime
        val calendarFloor = AppUtil.getCalendarInstance(app, bookingInfo.checkinTime, 1440, timeZone)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(calendarFloor.timeInMillis)
        // If no new end is set, the window ends at the earlier of checkout and the calendar time.
        // With checkout 50000 and a calendar time of 40000 seconds, max is 40000.
        val max = newSelectedEndTime ?: Math.min(bookingInfo.checkoutTime, seconds.toInt())
        // The scheduler opens only if the workspace is found; a lookup error is logged and nothing
        // is shown.
        disposable.add(venueRepository
                .getWorkspaceById(bookingInfo.wsId)
                .subscribe({ workspaceOpt -> workspaceOpt.ifPresent { workspace ->
                    view?.openBookingScheduler(bookingInfo, workspace, min, max)
                } }, { err -> Timber.e(err, "Unable to edit booking time.") }))
    }

    override fun getBookingInfo(): BookingInfo
            = bookingInfo

    override fun getNewValidatedCost(): BookingCost?
            = newValidatedCost

    override fun getTimeZone(): TimeZone?
            = timeZone

    override fun getBookingTitle(): String
            = bookingTitle ?: ""

    override fun getBookingNotes(): String
            = bookingNotes ?: ""

    /**
     * Never returns null; if there is no list, it returns a fresh empty one.
     */
    override fun getCurrentParticipants(): ArrayList<Participant>
            = currentParticipants ?: ArrayList()

    override fun getNewSelectedStartTime(): Int?
            = newSelectedStartTime

    override fun getNewSelectedEndTime(): Int?
            = newSelectedEndTime

    override fun getActivityDismissionTriggeredBy(): String?
            = activityDismissionTriggeredBy

    override fun setBookingTitle(bookingTitle: String) {
        this.bookingTitle = bookingTitle
    }

    override fun setBookingNotes(bookingNotes: String) {
        this.bookingNotes = bookingNotes
    }

    override fun setCurrentParticipants(participants: ArrayList<Participant>) {
        // Copies the caller's list, so later changes to it do not touch this state.
        currentParticipants = ArrayList<Participant>().apply { addAll(participants) }
    }

    override fun setNewSelectedStartTime(newSelectedStartTime: Int) {
        this.newSelectedStartTime = newSelectedStartTime
    }

    override fun setNewSelectedEndTime(newSelectedEndTime: Int) {
        this.newSelectedEndTime = newSelectedEndTime
    }

    //region private

    private fun getEmailsFromParticipants(list: ArrayList<Participant>): ArrayList<String> =
            ArrayList<String>().apply {
                // One email per participant, in the same order as the list.
                list.mapTo(this) { contact -> contact.email }
            }

    //endregion
}
