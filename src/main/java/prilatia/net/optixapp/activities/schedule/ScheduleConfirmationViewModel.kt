/*
 * Drives the schedule confirmation screen for a room booking. initState reads the booking info and
 * member plans from the launching intent and opens a draft in the bookings planner. The validate
 * methods then price the selected workspace, getSpaceAvailability loads the draft's resources, and
 * createRoomBooking submits the draft. All of these share the booking info, the selected workspace
 * index, the payment method, the draft id and the resource list. Results arrive on the main thread
 * and go to the attached view, and onViewDetached cancels any work still pending.
 */
package prilatia.net.optixapp.activities.schedule

import android.content.Intent
import android.os.Bundle

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

import kotlin.properties.Delegates

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.filterOutEmptyBookingGroups
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class ScheduleConfirmationViewModel(private val app: PrilatiaApplication,
                                    private val bookingsRepository: BookingsRepository,
                                    private val venueRepository: VenueRepository,
                                    internal val teamsRepo: TeamRepository,
                                    private val plansRepository: PlansRepository) : ScheduleConfirmationLifeCycle.ViewModel {
	private var memberPlans = ArrayList<MemberPlan>()
	override fun getMemberPlans() = memberPlans
	/**
	 * Reading this before initState or a setter assigns it throws IllegalStateException, as the
	 * notNull delegate requires.
	 */
	internal var bookingPaymentMethod by Delegates.notNull<BookingPaymentMethod>()
	/**
	 * Indexes currentBookingInfo.availableWorkspace in both validation and creation, so it must
	 * lie inside that list's bounds.
	 */
	private var selectedWorkspacePosition = 0
	override fun getSelectedWorkspacePosition(): Int {
		return selectedWorkspacePosition
	}
	override fun setSelectedWorkspacePosition(value: Int) {
		selectedWorkspacePosition = value
	}

	private var view: ScheduleConfirmationLifeCycle.View? = null
	private val disposable = CompositeDisposable()
	private var currentBookingInfo by Delegates.notNull<ScheduleBookingInfo>()
	/**
	 * Holds BookingCost(-1, -1, -1) until RoomValidationSubscriber stores the first validated
	 * cost.
	 */
	private var bookingCost: BookingCost? = BookingCost(-1, -1, -1)
	/**
	 * Planner draft id returned by edit in initState, which getSpaceAvailability and
	 * createRoomBooking reuse.
	 */
	private var createdId: Int = 0
	/**
	 * Stays empty until getSpaceAvailability succeeds, and createRoomBooking reports an error
	 * while it is empty.
	 */
	private var resourceList = listOf<ResourceAvailability>()

	@Suppress("UNCHECKED_CAST")
	override fun initState(intent: Intent?) {
		// The safe call makes a null intent yield null, so both missing cases reach the else
		// branch.
		val bookingInfo = intent?.getParcelableExtra<ScheduleBookingInfo?>(
				"schedule_booking_info")

		if (intent != null && bookingInfo != null) {
			currentBookingInfo = bookingInfo
			memberPlans = intent.getParcelableArrayListExtra<MemberPlan>("member_plan")
			bookingPaymentMethod = BookingPaymentMethod.Companion.default()

			// The draft is created at the booking timestamp, and its duration is converted from
			// minutes to seconds, so 45 becomes 2700.
			val planner = bookingsRepository.planRoomBooking(currentBookingInfo.timestamp)
			val plannerEditor = bookingsRepository.planner.editor(planner)
			createdId = plannerEditor.edit {
				durationInSeconds = currentBookingInfo.duration * 60
				title = currentBookingInfo.title
				notes = currentBookingInfo.notes
			}


		} else {
			invalidArg("You must pass scheduled booking info")
		}
	}

	override fun onViewAttached(callback: Lifecycle.View) {
		// Throws ClassCastException if the callback is not a ScheduleConfirmationLifeCycle.View.
		view = callback as ScheduleConfirmationLifeCycle.View
	}

	override fun saveState(outState: Bundle) {

	}

	override fun onViewDetached() {
		// clear disposes the pending subscriptions but leaves the composite usable, so a view that
		// attaches again can start new requests.
		disposable.clear()
		view = null
	}

	override fun getScheduleBookingInfo(): ScheduleBookingInfo = currentBookingInfo

	fun setScheduleBookingInfo(value: ScheduleBookingInfo) {
		currentBookingInfo = value
	}


	override fun setSelectedBookingPaymentMethod(method: BookingPaymentMethod?) {
		bookingPaymentMethod = method ?: BookingPaymentMethod.default()
	}



	override fun getSelectedBookingPaymentMethod(): BookingPaymentMethod {
		return bookingPaymentMethod
	}


	override fun setBookingInfo(bookingInfo: BookingCost) {
		bookingCost = bookingInfo
	}

	override fun getBookingInfo(): BookingCost? {
		return bookingCost
	}

	/**
	 * Shared by both validate methods, which enable confirmation and store the cost only on
	 * success.
	 */
	private inner class RoomValidationSubscriber : ResourceSubscriber<BookingCosts>() {

		override fun onNext(bookingCosts: BookingCosts) {
			view?.enableConfirmButton(true, false)
			// Keeps only the first cost of the emitted BookingCosts.
			bookingCost = bookingCosts.first()
			view?.setBookingCost()
		}

		override fun onError(t: Throwable) {
			// Errors that are not VolleyNetworkException are shown to the view with a generic
			// message.
			if (t is VolleyNetworkException) {
				view!!.showError(t.code, t.errorMessage, t.detail)
			} else {
				view?.showError(999, "Booking error", "Error occurred while validating booking.")
			}
		}

		override fun onComplete() {

		}
	}

	/**
	 * Validates the selected workspace without a plan, then asks for the team membership count and
	 * derives the payment method from the best member plan, storing it before the costs reach the
	 * subscriber.
	 */
	override fun validateBestPlan() {
		val spaces = ArrayList<Int>().also {
			// Only the currently selected workspace is validated, and it is cast to Workspace.
			it.add((this.currentBookingInfo.availableWorkspace[this.selectedWorkspacePosition] as Workspace).wsId)
		}

		val bookingCosts = this.bookingsRepository.validateBooking(
				spaces,
				this.currentBookingInfo.timestamp,
				null,
				this.currentBookingInfo.duration * 60,
				null,
				null,
				null,
				1)
		val validation = bookingCosts.flatMap { bookingCosts ->
			getTeamMembershipCount(
					teamsRepo, true).map { teamCount ->
				BookingPaymentMethod.of(bookingCosts.bestMemberPlan, teamCount)
			}.map { method ->
				bookingPaymentMethod = method
				bookingCosts
			}
		}

		disposable.add(validation.observeOnMain()
				.subscribeWith(RoomValidationSubscriber()))
	}

	/**
	 * Unlike validateBestPlan, this keeps the current payment method and sends its plan to be
	 * validated.
	 */
	override fun validateBooking() {
		val spaces = ArrayList<Int>().also {
			it.add((this.currentBookingInfo.availableWorkspace[this.selectedWorkspacePosition] as Workspace).wsId)
		}

		disposable.add(this.bookingsRepository.validateBooking(
				spaces,
				this.currentBookingInfo.timestamp,
				null,
				this.currentBookingInfo.duration * 60,
				this.bookingPaymentMethod.plan,
				null,
				null).observeOnMain().subscribeWith(RoomValidationSubscriber()))

	}


	/**
	 * Loads the availability of the resources for the planned booking.
	 */
	override fun getSpaceAvailability() {
		view?.showRefreshing(true, false)
		// Loads availability for the planner draft, drops empty booking groups, and stores the
		// list that createRoomBooking searches.
		disposable.add(getResourceAvailability(bookingsRepository, venueRepository, createdId, true).filterOutEmptyBookingGroups().observeOnMain().subscribe({ list ->
			view?.showRefreshing(false, false)
			resourceList = list
		}, {
			view?.showRefreshing(false, false)
			// Errors other than VolleyNetworkException only stop the spinner and show no message.
			if (it is VolleyNetworkException) {
				view!!.showError(it.code, it.errorMessage, it.detail)
			}
		}))

	}


	override fun createRoomBooking(createSkypeMeeting: Boolean) {
		val invitees = currentBookingInfo.attendingInvitees
		
		val participants = invitees.map { it.emailAddress }

		var tempSelectedResource: ResourceAvailability? = null
		// Finds the resource whose workspaceId matches the selected workspace; if several match,
		// the last one wins, and a null workspaceId is compared as -1.
		for (resource in resourceList) {
			if ((resource.workspaceId
							?: -1) == (currentBookingInfo.availableWorkspace[selectedWorkspacePosition] as Workspace).wsId) {
				tempSelectedResource = resource
			}
		}

		if (tempSelectedResource == null) {
			view?.showError(999, "Booking error", "Error occurred while creating booking.")
			return
		}

		val selectedResource = tempSelectedResource

		// Writes the chosen resource, payment method, participants and meeting flag into the draft
		// from initState, and returns the id that createBooking submits.
		val bookingId = bookingsRepository.planner.editor(createdId).edit {
			this.selectedResource = selectedResource

			this.durationInSeconds = currentBookingInfo.duration * 60
			this.paymentMethod = bookingPaymentMethod
			this.participants = participants
			this.skypeMeeting = createSkypeMeeting
			this.notes = currentBookingInfo.notes
			this.title = currentBookingInfo.title
		}

		view?.showRefreshing(true, true)
		// Only the first created booking is passed to the view, and the spinner is then turned off
		// with the second flag true.
		disposable.add(bookingsRepository.createBooking(bookingId).observeOnMain().subscribe({ list ->
			view?.onBookingCreated(list.first())
			view?.showRefreshing(false, true)
		}, {
			// On failure the spinner is turned off with the second flag false, unlike the success
			// path.
			view?.showRefreshing(false, false)
			if (it is VolleyNetworkException) {
				view?.showError(it.code, it.errorMessage, it.detail)
			}
		}))
	}
}
