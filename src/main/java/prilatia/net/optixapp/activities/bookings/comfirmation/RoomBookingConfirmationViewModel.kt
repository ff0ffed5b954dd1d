/*
 * Backs the room booking confirmation screen. It reads a booking spec ID from the launching
 * intent, then on each view attach loads that spec's costs and payment method from the bookings
 * planner and pushes the workspace title and location to the view. The view sends back title,
 * notes, invitees and payment method through setters. validateBooking re-prices the spec for the
 * chosen plan, and createRoomBooking writes the edits into the spec and submits it. All Rx work
 * shares one CompositeDisposable, which is cleared on detach.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation

import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.emptyAsNull
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository
import timber.log.Timber

class RoomBookingConfirmationViewModel(
    intent: Intent?,
    private val bookingsRepository: BookingsRepository,
    private val venueRepository: VenueRepository,
) : RoomBookingConfirmationLifeCycle.ViewModel {

  private var bookingTitle: String? = null
  private var bookingNotes: String? = null
  private val disposable = CompositeDisposable()
  private var view: RoomBookingConfirmationLifeCycle.View? = null
  private val bookingSpecId: Int
  /**
   * The notNull delegate throws if read before initState assigns it. So validateBooking,
   * createRoomBooking and getBookingConfirmationInfo need a prior attach whose spec had costs; an
   * expired spec leaves it unset.
   */
  private var confirmationInfo: BookingCost by Delegates.notNull()
  private var bookingPaymentMethod: BookingPaymentMethod by Delegates.notNull()
  /**
   * Email strings rebuilt from currentInvitees only at submit time; currentInvitees holds the
   * contact items the view edits.
   */
  private var bookingInvitees: ArrayList<String> = ArrayList()
  private val currentInvitees = ArrayList<ContactItem>()

  init {
    val bookingDataInfo = intent?.extras
    if (intent != null && bookingDataInfo != null) {
      // Bundle.getInt returns 0 when the extra is absent, so a missing key yields spec ID 0 rather
      // than failing here.
      bookingSpecId = bookingDataInfo.getInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID)
    } else {
      // invalidArg must not return, which is what keeps the val bookingSpecId definitely assigned.
      invalidArg("You must pass booking spec ID")
    }
  }

  override fun onViewAttached(callback: Lifecycle.View) {
    // Unchecked cast: attaching any other Lifecycle.View type throws ClassCastException.
    view = callback as RoomBookingConfirmationLifeCycle.View
    initState()
  }

  override fun onViewDetached() {
    disposable.clear()
    view = null
  }

  private fun initState() {
    try {
      val spec = bookingsRepository.planner.getSpec(bookingSpecId)
      // A spec without costs has not been validated. That invalidArg failure is not a
      // BookingSpecExpiredException, so it escapes the catch below.
      val specValidation = spec.costs ?: invalidArg("Booking must be validated at this stage!")
      confirmationInfo = specValidation
      bookingPaymentMethod = spec.paymentMethod ?: BookingPaymentMethod.default()
      // Must follow the assignment above, because loadScreenTitle reads workspaceId from
      // confirmationInfo.
      loadScreenTitle()
      view?.buildLayout()
    } catch (error: BookingSpecExpiredException) {
      Timber.e(error)
      view?.showError(error)
    }
  }

  override fun getBookingConfirmationInfo(): BookingCost? {
    return confirmationInfo
  }

  override fun getCurrentInvitees(): ArrayList<ContactItem> {
    return currentInvitees
  }

  override fun setBookingNotes(bookingNotes: String) {
    this.bookingNotes = bookingNotes.emptyAsNull()
  }


  override fun getBookingTitle(): String {
    return bookingTitle ?: ""
  }

  override fun getBookingNotes(): String {
    return bookingNotes ?: ""
  }

  override fun addToCurrentInvitees(invitee: ContactItem) {
    // Index 0 puts the newest invitee first; adding the same contact twice keeps both entries.
    currentInvitees.add(0, invitee)
  }

  override fun clearCurrentInvitees() {
    currentInvitees.clear()
  }

  override fun getSelectedBookingPaymentMethod(): BookingPaymentMethod {
    return bookingPaymentMethod
  }

  override fun setBookingTitle(bookingTitle: String) {
    this.bookingTitle = bookingTitle.emptyAsNull()
  }

  override fun setSelectedPaymentMethod(method: BookingPaymentMethod) {
    this.bookingPaymentMethod = method
  }

  private fun clearAndSetInvitees(contactItems: ArrayList<ContactItem>?) {
    // A null list leaves the previous emails untouched instead of clearing them.
    if (contactItems == null) return
    bookingInvitees.clear()
    contactItems.forEach {
      bookingInvitees.add(it.emailAddress)
    }
  }

  override fun createRoomBooking(createSkypeMeeting: Boolean) {
    view?.showRefreshing(true,true)
    clearAndSetInvitees(currentInvitees)
    val slotIds = ArrayList<Int>()
    slotIds.add(confirmationInfo.workspaceId)
    // edit applies the block to the stored spec and yields the ID that createBooking submits.
    val editedSpecId = bookingsRepository.planner.editor(bookingSpecId)
        .edit {
          paymentMethod = bookingPaymentMethod
          title = bookingTitle
          notes = bookingNotes
          participants = bookingInvitees
          skypeMeeting = createSkypeMeeting
        }
    disposable.add(bookingsRepository.createBooking(editedSpecId)
        .observeOnMain()
        .subscribe({
          // Only the first created booking in the result is handed to the view.
          view?.onBookingCreated(it.first())
          view?.showRefreshing(false, true)
        }, {
          view?.showRefreshing(false, false)
          view?.showError(it)
        }))
  }

  override fun validateBooking() {

    val validationSource = bookingsRepository.getPlannedBooking(bookingSpecId).flatMap {
      bookingsRepository.validateBooking(
          listOf(confirmationInfo.workspaceId),
          it.startTimeInSeconds,
          durationInSeconds = it.durationInSeconds,
          plan = bookingPaymentMethod.plan)
    }

    disposable.add(validationSource
        .observeOnMain()
        .map {
          // A null first cost throws inside map, so it reaches the error handler below rather than
          // the success path.
          it.first() ?: invalidArg("Must have booking costs")
        }
        .doOnNext {
          confirmationInfo = it
        }
        .subscribe({
          view?.onBookingValidated()
          view?.showRefreshing(false, false)
        }, {
          // Failure also leaves the refreshing state and shows the error.
          // The previous cost is kept.
          view?.showRefreshing(false, false)
          view?.showError(it)
        }))

    view?.showRefreshing(true, false)
  }

  private fun loadScreenTitle() {
    // Safe to force here only because initState assigns confirmationInfo before calling this
    // method.
    val slotInfo = getBookingConfirmationInfo()!!
    disposable.add(venueRepository
        .getWorkspaceById(slotInfo.workspaceId)
        .compose(RxUtils.flowableWithDefaultThreading())
        .subscribe({
          // An absent workspace shows no title and skips the location lookup entirely.
          it.ifPresent { workSpace ->
            view?.showScreenTitle(workSpace.title)
            loadLocation(workSpace)
          }
        }, {
          view?.showError(it)
        }))
  }

  fun loadLocation(workSpace: Workspace) {
    // No threading transformer is applied, so this runs on whatever scheduler the repository emits
    // on, and failures are only logged, never shown.
    disposable.add(venueRepository
        .getVenueLocation(workSpace.locationId)
        .subscribe({
          view?.showLocationInfo(it)
        }, {
          Timber.e(it)
        }))
  }

}
