/*
 * Runs the confirmation screen for booking a single desk. It fills its views with the workspace,
 * booking times and costs that a view model pushes through the View callbacks. It sends user
 * actions back to that view model: confirming, editing, changing the time, picking a plan and
 * opening details. The view model is built lazily from the launching intent and the injected
 * repositories, so injection in onCreate must come before it is first used. Results from the plan
 * picker and the scheduler come back through onActivityResult and go to the view model. Once a
 * booking is made, the finished loading animation sends the user home and then to the new booking
 * or to the booking list.
 */
package prilatia.net.optixapp.bookings.desk

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import java.util.Collections

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingCostUtil
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapter
import prilatia.net.optixapp.bookings.adapter.BookingCostCell
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.handleBookingSpecError
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository

class SingleDeskBookingConfirmationActivity: GenericActivity(), SingleDeskBookingConfirmationLifecycle.View {

    /**
     * Set by the injection call in onCreate. These are lateinit, so reading any of them earlier,
     * including through viewModel, throws.
     */
    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var plansRepository: PlansRepository
    @Inject lateinit var teamsRepository: TeamRepository
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var bookingsRepository: BookingsRepository

    /**
     * Views are found by id through bind, so they must only be read after setContentView in
     * onCreate.
     */
    private val bookingCostListView: ListView by bind(R.id.desk_booking_confirmation_cost_list_view)
    private val confirmButton: Button by bind(R.id.confirmButton)
    private val editButton: TextView by bind(R.id.editButton)
    /**
     * Set when the view model reports a created booking and read when the loading animation
     * finishes, to choose between showing that booking and the booking list. It stays null if no
     * booking info arrives.
     */
    private var createdBooking: BookingInfo? = null

    /**
     * Built on first access, which is the onViewAttached call in onCreate, after injection has
     * filled the repositories.
     */
    private val viewModel: SingleDeskBookingConfirmationLifecycle.ViewModel by lazy {
        SingleDeskBookingConfirmationViewModel(intent, app, plansRepository, bookingsRepository,
                teamsRepository, venueRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the view model is touched, because the lazy view model reads the
        // injected repositories.
        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_single_desk_booking_confirmation)

        setupDefaultToolbar("")
        val ab = supportActionBar
        ab?.setHomeAsUpIndicator(R.drawable.back)
        setupInitialLayout()
        // Attached last so that callbacks such as showWorkspace find the layout and listeners
        // already in place.
        viewModel.onViewAttached(this as Lifecycle.View)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attach in onCreate, so the view model stops pushing updates to a
        // destroyed screen.
        viewModel.onViewDetached()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_booking_scheduler, menu)

        val workspaceDetailMenuItem = menu.findItem(R.id.action_button_room_details)
        workspaceDetailMenuItem.setIcon(R.drawable.ic_info)
        val icon = workspaceDetailMenuItem.icon
        if (icon != null) {
            // The drawable is mutated before tinting so that the white filter applies to this copy
            // and not to the shared drawable state.
            icon.mutate()
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }

        val size: Int = menu.size()
        // Forces every inflated item into the action bar instead of the overflow menu. The range
        // is empty when the menu has no items.
        for(i in 0..(size-1)) {
            val item = menu.getItem(i)
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Only the details item is handled here. The view model answers through
            // showWorkspaceDetail.
            R.id.action_button_room_details -> viewModel.onWorkspaceDetailClicked()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupInitialLayout() {
        // booking cost
        val costSectionHeader: ViewGroup = findViewById(R.id.desk_booking_confirmation_cost_section_header)
        val toppadding: View = costSectionHeader.findViewById(R.id.sectionTopPadding)
        toppadding.visibility = View.VISIBLE
        val headerTitle: TextView = costSectionHeader.findViewById(R.id.titleTextView)
        headerTitle.text = getString(R.string.activityRoomBookingConfirmation_cost_plan)

        // Hiding the section does not stop showBookingCosts from still setting an adapter on the
        // list inside it.
        if(BookingCostUtil.hideBookingCostAdapter(this)) {
            val bookingCostViewGroup: View = findViewById(R.id.desk_booking_confirmation_cost_section_layout)
            bookingCostViewGroup.visibility = View.GONE
        }

        setupDescriptionRow()

        confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmButtonPressed()
            }
        })
        confirmButton.text = getString(R.string.activityDeskBookingConfirmation_confirm_button)

        editButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Reopens desk selection with the booking spec id held by the view model.
                MultiDeskSelectionActivity.start(this@SingleDeskBookingConfirmationActivity, viewModel.bookingSpecId)
            }
        })


        // payment total
        val bookingCostTitle: View = findViewById(R.id.booking_payment_total_layout)
        // Starts hidden. setupPaymentTotalRow later decides whether to show it.
        bookingCostTitle.visibility = View.GONE
    }

    override fun showWorkspace(workspace: ResourceAvailability) {
        val titleTextView: TextView = findViewById(R.id.booking_detail_desk_name_textview)
        titleTextView.text = workspace.title

        val image: ImageView = findViewById(R.id.desk_workspace_image_view)
        val imageUrl = workspace.image?.large
        if (!TextUtils.isEmpty(imageUrl) && imageUrl != "null" && (imageUrl!!.startsWith("http://") || imageUrl.startsWith("https://"))) {
            image.loadCenterCrop(imageUrl)
        }

        val subTitle: TextView =  findViewById(R.id.subtitleTextView)
        subTitle.text = workspace.description

        // Editing is hidden for a workspace with no group. INVISIBLE keeps the button's space in
        // the layout.
        if(workspace.groupId == null) {
            editButton.visibility = View.INVISIBLE
        }
    }

    override fun showBookingTimes(date: String, time: String) {
        val dateLayout: ViewGroup = findViewById(R.id.date_layout)
        val dateTitleTextView: TextView = dateLayout.findViewById(R.id.titleTextView)
        dateTitleTextView.text = date

        val dateSubTitleTextView: TextView = dateLayout.findViewById(R.id.subtitleTextView)
        dateSubTitleTextView.text = time

        // Opens the scheduler for the same spec. The chosen times come back through
        // onActivityResult under SCHEDULER_REQUEST_CODE.
        dateLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = DeskBookingsSchedulerActivity.getDeskStartingIntent(this@SingleDeskBookingConfirmationActivity, viewModel.bookingSpecId)
                startActivityForResult(intent, SCHEDULER_REQUEST_CODE)
            }
        })
    }

    override fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod) {
        val adapter = BookingCostAdapter(this, costs, method.plan, method.invoiceType)
        bookingCostListView.adapter = adapter
        // A tap on any row, whatever its position, asks the view model for plan selection, which
        // answers through showMemberPlans.
        bookingCostListView.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.onSelectMemberPlanClicked()
            }
        }

        setupPaymentTotalRow(costs)
    }

    private fun setupDescriptionRow() {
        val descriptionLayout: View = findViewById(R.id.description_layout)
        val title: TextView = descriptionLayout.findViewById(R.id.titleTextView)
        title.text = getString(R.string.activityDeskBookingConfirmation_booking_description)
    }

    private fun setupPaymentTotalRow(bookingConfirmationInfo: BookingCost?) {
        val sectionHeaderLayout: View = findViewById(R.id.booking_payment_total_layout)

        // When showTotalRow says no total applies, the row is hidden and its text is left
        // untouched.
        if(!BookingCostCell.showTotalRow(this, bookingConfirmationInfo)) {
            sectionHeaderLayout.visibility = View.GONE
            return
        }
        sectionHeaderLayout.visibility = View.VISIBLE

        val detailsTextView: TextView = sectionHeaderLayout.findViewById(R.id.paymentTotalTextView)
        val venue = APIVenueService.venue
        // Uses "$" when no venue is loaded. The total falls back to 0.0f when the costs are null.
        val currencySymbol: String = venue?.currencySymbol ?: "$"
        detailsTextView.text = AppUtil.formatCurrency(currencySymbol, bookingConfirmationInfo?.total ?: 0.0f)
    }

    private fun confirmButtonPressed() {
        viewModel.makeDeskBooking()
        // Disabled right after the request so a second tap cannot send another booking. It is
        // enabled again only in loadingScreenAnimationCompleted.
        confirmButton.isEnabled = false
        analytics().trackEvent("book_space", Collections.singletonMap("space_type", "desk"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result carries a chosen plan. A cancelled picker leaves the current payment
        // method as it was.
        if(requestCode==PLAN_SELECTION_RESULT_CODE && resultCode== Activity.RESULT_OK) {
            val method = BookingPaymentMethod.of(
                    PlanSelectionActivity.getSelectedPlan(data),
                    PlanSelectionActivity.getSelectedInvoiceType(data)
            )
            viewModel.onMemberPlanSelected(method)
        }
        else if(requestCode == BOOKING_CANCEL_RESULT_CODE) {
            // Any result for this code, whatever resultCode is, rebuilds the screen. onCreate runs
            // on a fresh instance, so a new view model is built from the intent and attached.
            recreate()
        }
        else if(requestCode == SCHEDULER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // -1 marks a missing extra or missing data. The time is saved only when both values
            // are present: start 9 with end 17 goes through, but start 9 with no end is ignored.
            val selectedStartTime: Int = data?.getIntExtra("selectedStartTime", -1) ?: -1
            val selectedEndTime: Int = data?.getIntExtra("selectedEndTime", -1) ?: -1

            if (selectedStartTime > -1 && selectedEndTime > -1) {
                viewModel.saveNewTime(selectedStartTime, selectedEndTime)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod) {
        // With no cost there is nothing to choose a plan for, so the booking is validated directly
        // instead of opening the picker.
        if(costs == null) {
            // cost is null in which case there is no need to proceed the plan selection screen
            viewModel.validateDeskBooking()
            return
        }

        // The picker's result returns under PLAN_SELECTION_RESULT_CODE and becomes a new payment
        // method in onActivityResult.
        PlanSelectionActivity.start(this, PLAN_SELECTION_RESULT_CODE, costs, method.plan, method.invoiceType)
    }

    override fun showOnBookingCreated(info: BookingInfo?) {
        // Only stores the booking. Navigation waits until the loading animation completes.
        createdBooking = info
    }

    override fun showWorkspaceDetail(workspace: Workspace) {
        // Opens room details by workspace id, passing request code 1002.
        OptixNavUtils.Bookings.openRoomDetails(this, workspace.wsId , 1002)
    }

    override fun loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true)

        // Resumes [HomeActivity] and resets the room listing filter
        val homeActivityIntent = Intent(this, HomeActivity::class.java)
        // CLEAR_TOP brings an existing home screen back and finishes the activities above it,
        // including this one. The extra asks the room listing to reset its filter when it resumes.
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        homeActivityIntent.putExtra(RoomListingActivity.RESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME , true)
        // Enables confirm again, undoing the disable done in confirmButtonPressed.
        confirmButton.isEnabled = true
        startActivity(homeActivityIntent)

        val bookingInfo = createdBooking
        // Goes to the created booking when one was reported; otherwise it falls back to the list
        // of desk bookings.
        if(bookingInfo != null) {
            OptixNavUtils.Bookings.showBooking(this, bookingInfo, Workspace.BOOKING_TYPE_DESK)
        }
        else {
            OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_DESK)
        }
    }

    /**
     * With the hint requested, sets RESULT_OK with CANCEL_BOOKING_HINT on this activity, or on its
     * parent when it is embedded. Without the hint, no result is set before finishing.
     */
    fun close(showCancelBookingHint: Boolean) {

        if (showCancelBookingHint) {

            val intent = Intent()
            intent.putExtra(CANCEL_BOOKING_HINT, true)

            if (parent == null) {
                setResult(Activity.RESULT_OK, intent)
            }
            else {
                parent.setResult(Activity.RESULT_OK, intent)
            }
        }

        finish()
    }

    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        // The instant flag is passed through to choose between an immediate and an animated change
        // of the loading screen.
        if(refreshing) {
            showLoadingScreen(instant)
        }
        else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(e: Throwable) {
        // An expired booking spec gets its own handling. Any other error shows a dialog whose OK
        // button closes the screen without the cancel hint.
        if(e is BookingSpecExpiredException) {
            handleBookingSpecError(this, e)
        }
        else {
            handleErrors(this, e,
                    ApiErrorDialogButton(
                            getString(R.string.apiError_OK),
                            object : Runnable {
                                override fun run() {
                                    // dismiss activity on error alert "ok" pressed
                                    close(false)
                                }
                            }
                    )
            )
        }
    }

    companion object {

        const val EXTRA_BOOKING_SPEC_ID = "booking_spec_id"

        /**
         * Result extra set by [close] to ask the calling screen to show the "cancel booking" hint.
         */
        const val CANCEL_BOOKING_HINT = "show_cancel_booking_hint"

        const val PLAN_SELECTION = "plan_selection"

        /**
         * These three values are used as request codes: onActivityResult compares them with
         * requestCode to tell the returned results apart.
         */
        private const val PLAN_SELECTION_RESULT_CODE = 2003

        private const val BOOKING_CANCEL_RESULT_CODE = 2004

        private const val SCHEDULER_REQUEST_CODE = 2005
    }
}
