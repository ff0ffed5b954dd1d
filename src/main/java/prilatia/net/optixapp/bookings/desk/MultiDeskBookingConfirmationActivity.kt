/*
 * Shows a confirmation screen for booking several desks at once, acting as the passive View of a
 * presenter that loads the desks, times and costs and creates the booking. onCreate injects
 * dependencies, sets up two lists (the chosen desks and the cost lines), then attaches the
 * presenter, which calls back into the show methods to fill the screen. Choosing a member plan
 * goes through PlanSelectionActivity and comes back through onActivityResult to the presenter.
 * Pressing confirm asks the presenter to create the booking, and once the loading animation
 * completes the user is sent home and then to their desk bookings.
 */
package prilatia.net.optixapp.bookings.desk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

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
import prilatia.net.optixapp.bookings.adapter.BookingCostCell
import prilatia.net.optixapp.bookings.adapter.BookingCostRecyclerAdapter
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.handleBookingSpecError
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadCenterCrop

class MultiDeskBookingConfirmationActivity : GenericActivity(), MultiDeskBookingConfirmationContract.View {

    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var bookingRepository: BookingsRepository
    @Inject lateinit var plansRepo: PlansRepository
    @Inject lateinit var teamsRepo: TeamRepository
    @Inject lateinit var userRepository: UserRepository

    private val desksRecyclerView: RecyclerView by bind(R.id.desksRecyclerView)
    private val costsRecyclerView: RecyclerView by bind(R.id.desk_booking_confirmation_cost_recycler_view)
    private val confirmButton: Button by bind(R.id.confirmButton)
    /**
     * Built on first access, which happens at the end of onCreate after injection; its constructor
     * reads the lateinit repositories, so touching it before appComponent.inject would throw.
     */
    private val presenter: MultiDeskBookingConfirmationContract.Presenter by lazy { MultiDeskBookingConfirmationPresenter(intent, app, teamsRepo, bookingRepository, plansRepo, userRepository) }

    /**
     * Casts the list's current adapter on every read, so it is only valid after onCreate has
     * installed a DeskConfirmAdapter.
     */
    private val adapter: DeskConfirmAdapter
        get() = desksRecyclerView.adapter as DeskConfirmAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the presenter is created, because the presenter reads the
        // injected fields.
        appComponent.inject(this)
        setContentView(R.layout.activity_multidesk_booking_confirmation)

        // This local shadows the adapter property; the property getter returns the same instance
        // once it is set on the list below.
        val adapter = DeskConfirmAdapter(this)
        adapter.showMoreCallback = View.OnClickListener { v -> showPopupMenu(v) }
        desksRecyclerView.layoutManager = LinearLayoutManager(desksRecyclerView.context).apply {
            // Auto-measure lets the layout manager size the list to its content rather than to a
            // fixed height.
            isAutoMeasureEnabled = true
        }
        desksRecyclerView.adapter = adapter
        // Nested scrolling is turned off so this list does not scroll on its own within its
        // parent.
        desksRecyclerView.isNestedScrollingEnabled = false

        costsRecyclerView.layoutManager = LinearLayoutManager(this).apply { isAutoMeasureEnabled = true }
        costsRecyclerView.isNestedScrollingEnabled = false

        (findViewById<View>(R.id.desk_booking_confirmation_cost_section_header) as ViewGroup).apply {
            findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE
            (findViewById<View>(R.id.titleTextView) as TextView).text = getString(R.string.activityRoomBookingConfirmation_cost_plan)
        }

        // Hides the whole cost section, but showBookingCosts still installs a cost adapter into
        // the hidden list.
        if (BookingCostUtil.hideBookingCostAdapter(this)) {
            findViewById<View>(R.id.desk_booking_confirmation_cost_section_layout).visibility = View.GONE
        }

        confirmButton.setOnClickListener { confirmButtonPressed() }
        confirmButton.text = getString(R.string.activityDeskBookingConfirmation_confirm_button)
        // The total row stays hidden until setupPaymentTotalRow decides to show it.
        findViewById<View>(R.id.booking_payment_total_layout).visibility = View.GONE
        // Attached last so every view the presenter's callbacks touch is already set up.
        presenter.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDetached()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful plan selection is forwarded; a cancelled picker leaves the current
        // payment method unchanged.
        if (requestCode == PLAN_SELECTION_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            val method = BookingPaymentMethod.of(PlanSelectionActivity.getSelectedPlan(data), PlanSelectionActivity.getSelectedInvoiceType(data))
            presenter.onMemberPlanSelected(method)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showSelectedDesks(desks: List<AvailableResourceListItem>) {
        findViewById<TextView>(R.id.desksCountLabel).setText(
            resources.getQuantityString(R.plurals.activityMultiDeskSelection_selected_seats_count, desks.size, desks.size)
        )
        adapter.items = desks
        adapter.notifyDataSetChanged()
        // Replaces the generic label set in onCreate with a count-aware one, e.g. a size of 3
        // picks the plural form with 3 filled in.
        confirmButton.text = resources.getQuantityString(R.plurals.activityMultiDeskBookingConfirmation_confirm_label, desks.size, desks.size)
    }

    override fun showBookingTimes(date: String, time: String) {
        (findViewById<View>(R.id.date_layout) as ViewGroup).apply {
            (findViewById<View>(R.id.titleTextView) as TextView).text = date
            (findViewById<View>(R.id.subtitleTextView) as TextView).text = time
        }
    }

    override fun showTitle(title: String?) {
        setupDefaultToolbar(title)
    }

    override fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod) {
        // A new cost adapter is created each time costs arrive; tapping a cost row lets the
        // presenter decide whether to open the plan picker through showMemberPlans.
        costsRecyclerView.adapter = BookingCostRecyclerAdapter(this, costs, method.plan, method.invoiceType).apply {
            clickListener = View.OnClickListener { presenter.onSelectMemberPlanClicked() }
        }
        setupPaymentTotalRow(costs)
    }

    override fun showError(throwable: Throwable) {
        // Expired booking specs get their own handling; every other error shows a dialog whose OK
        // button does nothing else.
        if (throwable is BookingSpecExpiredException) {
            handleBookingSpecError(throwable)
        } else {
            handleErrors(throwable, ApiErrorDialogButton("OK") {})
        }
    }

    override fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod) {
        // With no costs there is nothing to choose a plan against, so the presenter is asked to
        // validate the booking instead.
        if (costs == null) {
            presenter.validateBooking()
        } else {
            PlanSelectionActivity.start(this, PLAN_SELECTION_RESULT_CODE, costs, method.plan, method.invoiceType)
        }
    }

    override fun showLoading(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
            // Confirm stays disabled while loading so a second booking request cannot be sent
            // mid-request.
            confirmButton.isEnabled = false
        } else {
            hideLoadingScreen(instant)
            confirmButton.isEnabled = true
        }
    }

    override fun loadingScreenAnimationCompleted() {
        // Starts two activities in order: home with CLEAR_TOP, then the desk bookings list on top
        // of it.
        super.loadingScreenAnimationCompleted(true)
        
        // Go back to the home page
        startActivity(Intent(this, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Tell the room listing to reset its filters when it resumes
            putExtra(RoomListingActivity.RESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME, true)
        })

        // Show the user's desk bookings
        OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_DESK)
    }

    private fun showPopupMenu(child: View) {
        // A null holder means the view is not in the list, so no menu is shown.
        desksRecyclerView.findContainingViewHolder(child)?.let {
            // The position is captured when the menu opens and read later in the item click
            // handler.
            val position = it.adapterPosition
            PopupMenu(this, child).apply {
                inflate(R.menu.popup_menu_desk_more)
                // Every menu item leads to the desk detail screen; the item itself is not
                // inspected.
                setOnMenuItemClickListener {
                    // Open desk detail
                    val workspaceId = (adapter.items[position].availability.workspaceId) ?: -1
                    if (workspaceId > 0) {
                        // onActivityResult only reacts to PLAN_SELECTION_RESULT_CODE, so any
                        // result for this request just reaches super.
                        OptixNavUtils.Bookings.openRoomDetails(this@MultiDeskBookingConfirmationActivity, workspaceId, 1002)
                    } else {
                        val message = "Error occurred while opening room detail."
                        Toast.makeText(this@MultiDeskBookingConfirmationActivity, message, Toast.LENGTH_SHORT).show()
                    }
                    // Returning true marks the menu click as handled.
                    true
                }
                show()
            }
        }
    }

    private fun confirmButtonPressed() {
        presenter.createBooking()
        // Disabled right away; a later showLoading(false) turns it back on.
        confirmButton.isEnabled = false
        
        analytics().trackEvent("book_space", Collections.singletonMap("space_type", "desk"))
    }

    private fun setupPaymentTotalRow(bookingConfirmationInfo: BookingCost?) {
        val layout = findViewById<View>(R.id.booking_payment_total_layout)
        // When showTotalRow returns false the row is hidden and nothing is formatted.
        if (BookingCostCell.showTotalRow(this, bookingConfirmationInfo).not()) {
            layout.visibility = View.GONE
            return
        }
        layout.visibility = View.VISIBLE
        val venue = APIVenueService.venue
        // Falls back to "$" when there is no venue or symbol, and a null total counts as 0, e.g.
        // no venue and total 12.5 gives formatCurrency("$", 12.5f).
        val symbol = venue?.currencySymbol ?: "$"
        val priceVal = bookingConfirmationInfo?.total ?: 0f
        (layout.findViewById<View>(R.id.paymentTotalTextView) as TextView).text = AppUtil.formatCurrency(symbol, priceVal)
    }

    /**
     * This view takes no action when a booking is created.
     */
    override fun showOnBookingCreated(info: BookingInfo?) {}

    companion object {
        /**
         * Request code for the plan picker, matched in onActivityResult.
         */
        private const val PLAN_SELECTION_RESULT_CODE = 1

        @JvmStatic
        fun start(context: Context, bookingSpecId: Int) {
            context.startActivity(Intent(context, MultiDeskBookingConfirmationActivity::class.java)
                    .putExtra("bookingSpecId", bookingSpecId))
        }
    }

    /**
     * A read-only desk list: the checkbox from the base holder is hidden and each row shows a
     * title and an optional thumbnail.
     */
    class DeskConfirmAdapter(context: Context) : AbsDeskListAdapter<AvailableResourceListItem>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsDeskListAdapter.Holder {
            val holder = super.onCreateViewHolder(parent, viewType)
            holder.checkbox.visibility = View.GONE
            return holder
        }

        override fun onBind(holder: AbsDeskListAdapter.Holder?, item: AvailableResourceListItem, payloads: List<Any?>?) {
            holder?.titleTextView?.text = item.availability.title
            item.availability.image?.thumb?.apply {
                // Because apply is inline, this return leaves onBind entirely, so an empty or
                // literal "null" thumbnail loads no image.
                if (isEmpty() || "null" == this) return
                // Only http and https URLs are loaded; any other value leaves the image view as it
                // was.
                if (startsWith("http://") || startsWith("https://")) {
                    holder?.imageView?.loadCenterCrop(this)
                }
            }
        }
    }
}
