/*
 * Shows a single room booking taken from the launching intent and lets the user act on it. If the
 * user owns the booking they can edit, cancel or end it; if they were invited they can answer the
 * invitation instead. onCreate fills the room, time, title, venue, plan, cost and image directly
 * from the BookingInfo extra, then attaches itself to a lazily built view model. The view model
 * later calls back through the View interface methods (showParticipants, showSkypeMeetingLayout,
 * showRefreshing, showError, onBookingCancelled). Injection must run before the view model is
 * first touched, because its lazy initializer reads the injected fields. Cancelling flows from the
 * confirmation dialog to confirmedCancelBooking to the view model and back to onBookingCancelled,
 * with a loading screen shown in between.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import kotlin.properties.Delegates

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.CircleView

class RoomBookingDetailActivity : GenericActivity(), RoomBookingDetailLifecycle.View {

    /**
     * Pairs with onViewAttached at the end of onCreate; this is also a point where the lazy view
     * model may be created if it has not been already.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    @Inject
    lateinit var app: PrilatiaApplication

    @Inject
    lateinit var bookingsRepository: BookingsRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    @Inject
    lateinit var timeSource: TimeSource

    /**
     * Assigned once in onCreate from the intent extra; Delegates.notNull throws if it is read
     * before that. Click listeners read it at click time, not when they are registered.
     */
    private var booking: BookingInfo by Delegates.notNull()
    /**
     * Created on first access, which is onViewAttached, a response button or onDestroy. That
     * access must come after inject, since the constructor takes the injected app, timeSource and
     * repositories.
     */
    private val viewModel: RoomBookingDetailLifecycle.ViewModel by lazy {
        RoomBookingDetailViewModel(intent, app, timeSource, venueRepository, bookingsRepository)
    }

    /**
     * Container for invitee avatars; renderInvitees places each child by absolute margins, not by
     * RelativeLayout rules.
     */
    private val inviteesLayout: RelativeLayout by bind(R.id.booking_detail_invitees_layout)
    /**
     * Stays hidden until showParticipants makes it visible and clickable.
     */
    private val inviteesLayoutHolder: View by bind(R.id.booking_detail_invitees_layout_holder)
    /**
     * Assigned in onCreate and read again by later visibility changes.
     */
    private lateinit var fab: FloatingActionButton
    private lateinit var cancelButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_booking_detail)

        // Must come before timeSource is read below and before viewModel is first used.
        PrilatiaApplication.appComponent(this).inject(this)

        // The launching intent must carry a BookingInfo under "booking"; if the extra is absent
        // the null result cannot be cast to the non-null type, and onCreate throws.
        booking = intent.getParcelableExtra<Parcelable>("booking") as BookingInfo

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        // location may be null (checked below); the timezone derived from it makes date and times
        // display in venue time, not device time.
        val location = VenueLocation.getLocationFromWorkspaceId(booking.wsId)
        val venueTimezone = AppUtil.getVenueTimezone(this, location)

        findViewById<TextView>(R.id.booking_detail_room_name_textview).text = booking.wsName
        val dateTextView = findViewById<TextView>(R.id.booking_detail_date_textview)
        val date = AppUtil.dateStringMMMD(this, booking.checkinTime, venueTimezone)
        val startTime = AppUtil.timeString(this, AppUtil.getDayMinutes(this, booking.checkinTime, venueTimezone))
        // Only the end time uses the hour-0-as-24 variant of getDayMinutes; the start time uses
        // the plain one.
        val endTime = AppUtil.timeString(this, AppUtil.getDayMinutesWithHour0As24(this, booking.checkoutTime, venueTimezone))
        val dateTimeString = "$date, $startTime - $endTime"
        dateTextView.text = dateTimeString

        val titleTextView = findViewById<TextView>(R.id.booking_detail_title_textview)
        // A null title, an empty title and the literal text "null" all fall back to the no-title
        // string.
        if (booking.bookingTitle == null || booking.bookingTitle.isEmpty() || booking.bookingTitle.compareTo("null") == 0) {
            titleTextView.text = getText(R.string.activityBookingDetailActivity_no_title)
        } else {
            titleTextView.text = booking.bookingTitle
        }

        findViewById<TextView>(R.id.booking_detail_venue_textview).apply {
            if (location != null) {
                text = location.name
            }
        }

        val userId = APIAuthService.getUserId(this)
        // && binds tighter than ||, so the section hides when (not a pending owner and someone
        // else's booking) or (no plan and zero cost). For example, an own booking with planId -1
        // and cost 0 hides it, while planId -1 with cost 5 shows it with the no-plan text.
        if (booking.isNotPendingOwner && booking.userId != userId || booking.planId < 0 && booking.costTotal == 0f) {
            findViewById<View>(R.id.booking_detail_plan_cost_layout).visibility = View.GONE
        } else {
            val usedPlanTextView = findViewById<TextView>(R.id.booking_detail_plan_textview)
            // The text is built by later sources overriding earlier ones: the no-plan string, then
            // planName when planId >= 0, then a non-blank usedPlan name. Every access entry whose
            // planId matches is then appended. For example, "Monthly" plus a matching access named
            // "Room credits" gives "Monthly (Room credits)".
            var planText: String? = getString(R.string.activityBookingDetailActivity_no_plan)
            if (booking.planId >= 0) {
                planText = booking.planName
            }
            if (booking.usedPlan != null) {
                if (!booking.usedPlan.planName.isBlank()) {
                    planText = booking.usedPlan.planName
                }
                if (booking.usedPlan.accessArrayList != null) {
                    for (access in booking.usedPlan.accessArrayList) {
                        if (access != null && access.planId == booking.planId) {
                            planText += " (" + access.name + ")"
                        }
                    }
                }
            }
            usedPlanTextView.text = planText

            val totalTextView = findViewById<TextView>(R.id.booking_detail_total_textview)
            // With this speciality on, both the total label and its value are removed, even though
            // the plan row still shows.
            if (Specialities.with(this).hasSpeciality("speciality.payment_methods_disabled")) {
                findViewById<View>(R.id.booking_detail_total_title).visibility = View.GONE
                totalTextView.visibility = View.GONE
            } else {
                // With no venue loaded, the total keeps its layout text; with a venue but no
                // symbol, "$" is used.
                if (APIVenueService.venue != null) {
                    val currencySymbol = APIVenueService.venue?.currencySymbol ?: "$"
                    totalTextView.text = AppUtil.formatCurrency(currencySymbol, booking.costTotalLocal)
                }
            }
        }

        // Times are compared in seconds, matching the booking's checkin, checkout and ended
        // values.
        val currentTime = timeSource.currentTimeSeconds()
        cancelButton = findViewById<Button>(R.id.booking_detail_cancel_booking_button)
        fab = findViewById<FloatingActionButton>(R.id.booking_detail_fab)
        // The booking counts as active when checkout has not passed and either endedTime is below
        // 1 (not ended) or, for whole seconds, endedTime >= now. For example, with now 1000 and
        // checkout 2000, endedTime 0 is active and endedTime 900 is treated as ended.
        if (booking.checkoutTime >= currentTime && (1 > booking.endedTime || currentTime - 1 < booking.endedTime)) {
            // Once check-in has passed, the same button ends the booking instead of cancelling it.
            if (booking.checkinTime <= currentTime) {
                cancelButton.text = getText(R.string.activityBookingDetailActivity_end_booking)
            } else {
                cancelButton.text = getText(R.string.activityBookingDetailActivity_cancel_booking)
            }

            cancelButton.setOnClickListener { showConfirmationDialog() }

            // The time is re-read on click because the screen can stay open past checkout.
            fab.setOnClickListener { view ->
                if (booking.checkoutTime >= timeSource.currentTimeSeconds()) {
                    val intent = Intent(view.context, BookingEditActivity::class.java)
                    intent.putExtra("bookingInfo", booking as Parcelable)
                    startActivity(intent)
                } else {
                    showBookingAlreadyEndedDialog()
                }
            }

        } else {
            // Booking has been ended.
            fab.visibility = View.GONE
            // The spacer reserved beside the room name for the fab goes with it.
            findViewById<View>(R.id.booking_detail_room_name_fab_space).visibility = View.GONE

            cancelButton.visibility = View.GONE
            findViewById<View>(R.id.booking_detail_cancel_booking_button_border).visibility = View.GONE
        }

        showWorkspaceImage(booking.wsImageUrl)

        // Runs after the active/ended block, so for invitees it overrides any edit and cancel
        // controls set up there and shows the response bar instead.
        if (booking.userId != userId) {
            fab.visibility = View.GONE
            cancelButton.visibility = View.GONE

            val inviteesResponseLayout = findViewById<ViewGroup>(R.id.booking_response_layout)
            inviteesResponseLayout.visibility = View.VISIBLE

            val inviteesGoingButton = inviteesResponseLayout.findViewById<TextView>(R.id.goingButton)
            val inviteesMaybeButton = inviteesResponseLayout.findViewById<TextView>(R.id.maybeButton)
            val inviteesNotGoingButton = inviteesResponseLayout.findViewById<TextView>(R.id.notGoingButton)

            // Highlights the answer already recorded for this user before any tap.
            setUpInvitationStatus(booking.ownerStatus)

            // Each button updates the highlight at once, before the view model request, so the
            // choice shows even while the request is pending.
            inviteesGoingButton.setOnClickListener {
                setUpInvitationStatus(Participant.INVITATION_STATUS_GOING)
                viewModel.acceptBookingInvitation()
            }

            inviteesMaybeButton.setOnClickListener {
                setUpInvitationStatus(Participant.INVITATION_STATUS_MAYBE)
                viewModel.maybeBookingInvitation()
            }

            inviteesNotGoingButton.setOnClickListener {
                setUpInvitationStatus(Participant.INVITATION_STATUS_NOT_GOING)
                viewModel.declineBookingInvitation()
            }
        }

        // Attached last so any callbacks arrive after every view above is set up.
        viewModel.onViewAttached(this)
    }

    /**
     * Invoked by the view model; the holder click opens the full participant list for the owner's
     * userId.
     */
    override fun showParticipants(bookingInfo: BookingInfo) {
        inviteesLayoutHolder.visibility = View.VISIBLE

        inviteesLayoutHolder.setOnClickListener {
            OptixNavUtils.Bookings.openBookingParticipants(this, bookingInfo.participants, bookingInfo.userId)
        }

        // Posted so rendering runs after layout, because renderInvitees reads the measured width,
        // which is 0 before the first measure.
        inviteesLayout.post {
            renderInvitees(bookingInfo)
        }
    }

    /**
     * Lays avatars out left to right and wraps to a new row when the next one would not fit. For
     * example, at one pixel per dp with a 200 px width, avatars sit at x = 0, 44, 88 and 132.
     * After the fourth, currentW is 176, and 176 + 36 = 212 > 200, so the row wraps to y = 44.
     */
    private fun renderInvitees(bookingInfo: BookingInfo) {
        var currentW = 0
        var currentH = 0

        // Cleared first so a repeat call does not stack duplicates over the old avatars.
        inviteesLayout.removeAllViews()

        val avatarSize = AppUtil.dpToPixel(36f)
        val avatarHMargin = AppUtil.dpToPixel(8f)

        val statusRadius = AppUtil.dpToPixel(8f)

        // Used only as a 1 dp inset that pulls the status dot inside the avatar's corner.
        val resisterColor = AppUtil.dpToPixel(1f)

        val layoutWidth = inviteesLayout.getMeasuredWidth()

        val redPaint = Paint()
        redPaint.color = ContextCompat.getColor(this, R.color.scheduler_text_occupied)
        val bluePaint = Paint()
        bluePaint.color = ContextCompat.getColor(this, R.color.scheduler_text_selected)
        val greyPaint = Paint()
        greyPaint.color = ContextCompat.getColor(this, R.color.ash_grey)

        for (participant in bookingInfo.participants) {
            // Draw avatar:
            val avatar = CircleImageView(this)
            val avatarLayoutParams = RelativeLayout.LayoutParams(avatarSize, avatarSize)
            avatarLayoutParams.setMargins(currentW, currentH, 0, 0)
            avatar.layoutParams = avatarLayoutParams
            avatar.left = currentW
            avatar.top = currentH
            inviteesLayout.addView(avatar)

            // Participants without their own photo get a bitmap drawn from their initial, which is
            // derived from the name or email.
            if (User.isUsingDefaultPhoto(participant.imageThumbPath)) {
                avatar.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(
                        this,
                        User.getInitial(participant.firstname, participant.lastname, participant.email),
                        AppUtil.dpToPixel(40f),
                        14,
                        R.color.white_primary,
                        R.color.black_secondary))
            } else {
                AppUtil.loadImage(this, avatar, participant.imageThumbPath, 0, null)
            }

            // Draw status circle:
            var invitationStatusCircle: CircleView
            // Attending is blue and not attending is red; maybe and any other status share grey.
            invitationStatusCircle = if (participant.invitationStatus == Participant.InvitationStatus.ATTENDING) {
                CircleView(this, bluePaint)
            } else if (participant.invitationStatus == Participant.InvitationStatus.NOT_ATTENDING) {
                CircleView(this, redPaint)
            } else if (participant.invitationStatus == Participant.InvitationStatus.MAYBE) {
                CircleView(this, greyPaint)
            } else {
                CircleView(this, greyPaint)
            }
            val statusCircleLayoutParams = RelativeLayout.LayoutParams(statusRadius, statusRadius)
            // Places the 8 dp dot at the avatar's bottom-right corner: the offset is 36 - 8 - 1 =
            // 27 dp from the avatar's top-left on each axis.
            statusCircleLayoutParams.setMargins(currentW + avatarSize - statusRadius - resisterColor, currentH + avatarSize - statusRadius - resisterColor, 0, 0)
            invitationStatusCircle.layoutParams = statusCircleLayoutParams
            inviteesLayout.addView(invitationStatusCircle)

            currentW += avatarSize + avatarHMargin

            // Checked after advancing, so a row always holds at least one avatar even when the
            // layout is narrower than one avatar.
            if (currentW + avatarSize > layoutWidth) {
                currentW = 0
                currentH += avatarSize + avatarHMargin
            }
        }
    }

    /**
     * Shown only when the venue has Skype for Business enabled and the booking has a URL by
     * AppUtil.isNull. Each dial-in row is then hidden separately when its own value is null by
     * that check.
     */
    override fun showSkypeMeetingLayout(bookingInfo: BookingInfo) {
        val venue = APIVenueService.venue
        if (venue != null && venue.skypeBusiness && !AppUtil.isNull(bookingInfo.skypeUrl)) {
            val skypeLayout = findViewById<LinearLayout>(R.id.booking_detail_skype_layout_holder)
            skypeLayout.visibility = View.VISIBLE

            skypeLayout.findTextView(R.id.booking_detail_skype_meeting_link).text = bookingInfo.skypeUrl
            skypeLayout.findTextView(R.id.booking_detail_skype_toll_number).text = bookingInfo.skypeTollNumber
            skypeLayout.findTextView(R.id.booking_detail_skype_toll_free_number).text = bookingInfo.skypeTollFreeNumber
            skypeLayout.findTextView(R.id.booking_detail_skype_pass_code).text = bookingInfo.skypePassCode

            if (AppUtil.isNull(bookingInfo.skypeTollNumber)) {
                skypeLayout.findViewById<View>(R.id.booking_detail_skype_toll_number_layout).visibility = View.GONE
            }
            if (AppUtil.isNull(bookingInfo.skypeTollFreeNumber)) {
                skypeLayout.findViewById<View>(R.id.booking_detail_skype_toll_free_number_layout).visibility = View.GONE
            }
            if (AppUtil.isNull(bookingInfo.skypePassCode)) {
                skypeLayout.findViewById<View>(R.id.booking_detail_skype_pass_code_layout).visibility = View.GONE
            }
        }
    }

    /**
     * Purely informative; the OK action does nothing.
     */
    private fun showBookingAlreadyEndedDialog() {
        val dialogBuilder = Dialogs.DialogCreator(this)
        dialogBuilder.alert(null, getString(R.string.errorEditBookingAlreadyEnded))
        dialogBuilder.withOk { dialog, which ->
            //do nothing
        }
        dialogBuilder.show()
    }

    private fun showConfirmationDialog() {
        // Show a confirmation dialog depending on whether user wants to end a currently ongoing
        // booking or cancel a booking that hasn't happened yet. Also, if the current booking is already over
        // then show an informative dialog instead.
        val currentTime = (System.currentTimeMillis() / 1000).toInt()

        // With a strict < here and <= in confirmedCancelBooking, a checkout exactly equal to now
        // still gets the cancel/end dialog, but confirming then shows the already-ended dialog.
        if (booking.checkoutTime < currentTime) {
            showBookingAlreadyEndedDialog()
        } else {

            val dialogBuilder = Dialogs.DialogCreator(this)

            // Only the wording differs between not-yet-started and ongoing bookings; both positive
            // buttons lead to confirmedCancelBooking, and both negative buttons just dismiss.
            if (booking.checkinTime > currentTime) {
                dialogBuilder.alert(null, "Cancel booking?")
                dialogBuilder.withNegative("Don't cancel") { p0, p1 ->
                }

                dialogBuilder.withPositive("Cancel booking") { p0, p1 ->
                    confirmedCancelBooking()
                }
            } else {
                dialogBuilder.alert(null, "End booking?")
                dialogBuilder.withNegative("Don't end") { p0, p1 ->
                }

                dialogBuilder.withPositive("End booking") { p0, p1 ->
                    confirmedCancelBooking()
                }
            }

            dialogBuilder.show()
        }
    }

    /**
     * Rechecks the time because the dialog may have stayed open past checkout. The loading screen
     * is shown before the request, and onBookingCancelled or showError hides it.
     */
    private fun confirmedCancelBooking() {
        val currentTime = timeSource.currentTimeSeconds()
        if (booking.checkoutTime <= currentTime) {
            showBookingAlreadyEndedDialog()
        } else {
            showLoadingScreen(true)
            viewModel.cancelBooking()
        }
    }

    /**
     * Shows the message returned from the cancel request, then hides the loading screen with
     * animation.
     */
    override fun onBookingCancelled(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        hideLoadingScreen(true)
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    /**
     * Hides the loading screen without animation. A throwable that is not a VolleyNetworkException
     * reaches the dialog util with code 999 and empty message and details, so fallbackMessage is
     * all it carries.
     */
    override fun showError(t: Throwable, fallbackMessage: String?) {
        hideLoadingScreen(false)
        val errorOkButton = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable {
            // No-op.
        })
        var errorId = 999
        var errorDetails = ""
        var errorMessage = ""
        if (t is VolleyNetworkException) {
            errorId = t.code
            errorMessage = t.errorMessage
            errorDetails = t.detail
        }

        ApiErrorDialogUtil(this, errorId, errorMessage, errorDetails, fallbackMessage, errorOkButton, null, null)
    }

    /**
     * Passes true to the base handler, then closes this screen and returns to the previous one.
     */
    override fun loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true)
        finish()
    }

    /**
     * Only absolute http or https URLs are loaded; empty, "null" or other values leave the
     * layout's own image in place.
     */
    override fun showWorkspaceImage(imageUrl: String) {
        if (imageUrl.isNotEmpty() && imageUrl != "null" && (imageUrl.startsWith(("http://")) || imageUrl.startsWith("https://"))) {
            findViewById<ImageView>(R.id.workspace_image_view).loadCenterCrop(imageUrl)
        }
    }

    /**
     * Fills exactly one button for going, maybe or not going, and resets the other two to primary
     * text with no background. Pending resets all three, and any other status leaves the buttons
     * unchanged.
     */
    private fun setUpInvitationStatus(status: Int) {
        val inviteesResponseLayout = findViewById<ViewGroup>(R.id.booking_response_layout)

        val inviteesGoingButton = inviteesResponseLayout.findViewById<TextView>(R.id.goingButton)
        val inviteesMaybeButton = inviteesResponseLayout.findViewById<TextView>(R.id.maybeButton)
        val inviteesNotGoingButton = inviteesResponseLayout.findViewById<TextView>(R.id.notGoingButton)

        if (status == Participant.INVITATION_STATUS_PENDING) {
            inviteesGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesGoingButton.setBackgroundResource(0)

            inviteesMaybeButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesMaybeButton.setBackgroundResource(0)

            inviteesNotGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesNotGoingButton.setBackgroundResource(0)
        } else if (status == Participant.INVITATION_STATUS_GOING) {
            inviteesGoingButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            inviteesGoingButton.setBackgroundResource(R.drawable.rounded_corner_layout_primary_filled)

            inviteesMaybeButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesMaybeButton.setBackgroundResource(0)

            inviteesNotGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesNotGoingButton.setBackgroundResource(0)
        } else if (status == Participant.INVITATION_STATUS_MAYBE) {
            inviteesGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesGoingButton.setBackgroundResource(0)

            inviteesMaybeButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            inviteesMaybeButton.setBackgroundResource(R.drawable.rounded_corner_layout_primary_filled)

            inviteesNotGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesNotGoingButton.setBackgroundResource(0)
        } else if (status == Participant.INVITATION_STATUS_NOT_GOING) {
            inviteesGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesGoingButton.setBackgroundResource(0)

            inviteesMaybeButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            inviteesMaybeButton.setBackgroundResource(0)

            inviteesNotGoingButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            inviteesNotGoingButton.setBackgroundResource(R.drawable.rounded_corner_layout_primary_filled)
        }
    }

}
