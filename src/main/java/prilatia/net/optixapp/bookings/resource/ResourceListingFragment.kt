/*
 * Shows the rooms or desks available for one booking spec and keeps the filter state the user has
 * picked: start and end time, duration, capacity, price range, amenities, search text and
 * favourites-only. The hosting activity pushes filter changes through the setFilter overloads.
 * Each overload recomputes the end time, asks the view model to reload, and redraws the row of
 * filter chips. The view model reports back through the View contract to show the list, a warning,
 * an error dialog or a confirmation screen. Dependencies are injected in onCreate and the views
 * are bound in onCreateView. The view model is then built and attached in onActivityCreated, so
 * setFilter and reloads only reach the view model after that.
 */
package prilatia.net.optixapp.bookings.resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator

import com.google.android.flexbox.FlexboxLayout

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity
import prilatia.net.optixapp.bookings.desk.DeskListingListAdapter
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment
import prilatia.net.optixapp.bookings.filter.BookingMoreFilterFragment
import prilatia.net.optixapp.bookings.filter.BookingTimeFilterFragment
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.DividerItemDecoration
import prilatia.net.optixapp.widgets.SpaceItemDecoration
import prilatia.net.optixapp.widgets.WarningMessageLayout
import prilatia.net.optixapp.widgets.WarningMessageLayout.MessageType

import timber.log.Timber

/**
 * Acts as the view for the view model, the pull-to-refresh listener, the room adapter's favourite
 * callback and the listener for every filter chip it creates.
 */
class ResourceListingFragment : Fragment(), ResourceListingLifecycle.View, SwipeRefreshLayout.OnRefreshListener, RoomListingListAdapter.AdapterCallback, ChipView.ChipActionListener {

    /**
     * Stays null if building it in onActivityCreated throws; every later call uses a safe call, so
     * loads and selections then do nothing, except the chip handler, which dereferences it with
     * !!.
     */
    private var viewModel: ResourceListingLifecycle.ViewModel? = null

    /**
     * Filled by the injection in onCreate and handed to the view model constructor in
     * onActivityCreated, so they must not be read earlier.
     */
    @Inject lateinit var app                 : PrilatiaApplication
    @Inject lateinit var bookingsRepository  : BookingsRepository
    @Inject lateinit var userRepository      : UserRepository
    @Inject lateinit var venueRepository     : VenueRepository

    private lateinit var flexboxLayout    : FlexboxLayout

    private lateinit var recyclerView     : RecyclerView
    /**
     * Created in onCreateView from the SwipeRefreshLayout; setRefreshing goes through it rather
     * than straight to the layout.
     */
    private lateinit var delayedSwipeRefresh : DelayedSwipeRefresh
    private lateinit var warningMessageLayout : WarningMessageLayout

    /**
     * Set by the first restartSession call and cleared only when its dialog's OK is pressed; while
     * set, further expiry calls, scheduler warnings and availability errors are ignored, so only
     * one dialog appears.
     */
    private var sessionExpired = false

    /**
     * The list the current adapter positions refer to; clickListener indexes into it, so it must
     * be replaced together with the adapter.
     */
    private var workspaces: List<AvailableResourceListItem> = emptyList()
    /**
     * Lazy because it needs recyclerView, which exists only after onCreateView; keeping one
     * instance lets refreshAdapter remove it before adding it, so repeated desk refreshes never
     * stack dividers.
     */
    private val itemDivider: DividerItemDecoration by lazy {
        val drawable = ContextCompat.getDrawable(recyclerView.context, R.drawable.list_divider)
        DividerItemDecoration(drawable)
    }

    // Filter related values
    private var startTime                 = -1
    /**
     * Epoch seconds, with -1 meaning no end time yet; the start-only setFilter keeps the previous
     * end time of day only when this is above -1.
     */
    private var endTimeInSecond           = -1
    /**
     * DEFAULT_DURATION (-1) means no duration was chosen; any larger value counts as
     * user-specified in the start-only setFilter.
     */
    private var durationMinutes           = DEFAULT_DURATION
    private var capacity                  = DEFAULT_CAPACITY
    /**
     * True while the user has not changed the start or end; these flags choose the time chip text
     * and are passed to BookingPlanner and the view model.
     */
    private var defaultStartTime          = true
    private var defaultEndTime            = true
    private var lowHourlyPrice: Int?      = null
    private var highHourlyPrice: Int?     = null
    private var amenities: ArrayList<Int>? = null
    private var searchTitle: String?      = null
    /**
     * The price bounds count as an active filter on the more-filters chip only when this is false.
     */
    private var defaultPriceRange: Boolean? = true
    private var onlyFavorite: Boolean?    = null

    /**
     * Workspace id taken from the "fav_wsid" result extra; any value above -1 makes
     * maybeFavoriteWorkspace trigger a non-forced reload.
     */
    private var workspaceIdPendingFavorite = -1

    /**
     * Set from the desk confirmation result and consumed once in onResume by
     * maybePostExpandBottomSheet.
     */
    private var hintCancelBooking: Boolean = false

    /**
     * The first expiry shows a dialog and marks the session expired; later calls return at once
     * until OK clears the flag and navigates back home, clearing the activity stack above it.
     */
    override fun restartSession(ex: BookingSpecExpiredException) {
        if (sessionExpired) {
            return
        }
        sessionExpired = true

        Timber.e(ex, "Booking session expired")

        val errorButton = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable {
            sessionExpired = false
            OptixNavUtils.navigateBackToHomeAndClearTop(context)
        })

        // The host activity must be a GenericActivity, or the cast throws; 999 is the code shown
        // in the dialog.
        ApiErrorDialogUtil(activity as GenericActivity, 999, "Booking session expired", "Your booking session has expired. Please start your booking again.", "", errorButton)
    }

    /**
     * Maps a tapped row view back to its adapter position; NO_POSITION (-1) and any position past
     * the end are ignored. For example, with three items only positions 0 to 2 reach
     * confirmResourceSelection.
     */
    private val clickListener = View.OnClickListener { view ->
        val holder = recyclerView.findContainingViewHolder(view)
        val position = holder?.adapterPosition ?: RecyclerView.NO_POSITION

        if (position in 0..workspaces.lastIndex) {
            viewModel?.confirmResourceSelection(workspaces[position])
        }
    }

    /**
     * Anything that is not the desk type, including a null view model or booking spec, is treated
     * as a room.
     */
    private val workspaceType: String
        get() {
            return if (viewModel?.getBookingSpec()?.bookingType == Workspace.BOOKING_TYPE_DESK)
                Workspace.BOOKING_TYPE_DESK
            else
                Workspace.BOOKING_TYPE_ROOM
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here so the injected fields are ready before onActivityCreated builds
        // the view model.
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    /**
     * Hands this fragment's filters to another instance; startTime is left as the target already
     * has it, and the amenities list is passed by reference, so both fragments then hold the same
     * list object.
     */
    fun copyValues(fragment: ResourceListingFragment) {
        fragment.endTimeInSecond = endTimeInSecond
        fragment.durationMinutes = durationMinutes
        fragment.capacity = capacity
        fragment.defaultStartTime = defaultStartTime
        fragment.defaultEndTime = defaultEndTime

        fragment.amenities = amenities
        fragment.lowHourlyPrice = lowHourlyPrice
        fragment.highHourlyPrice = highHourlyPrice
        fragment.searchTitle = searchTitle
        fragment.defaultPriceRange = defaultPriceRange
        fragment.onlyFavorite = onlyFavorite
    }

    /**
     * Restores every filter field to its default but neither reloads nor redraws the chips; those
     * happen only through setFilter or reloadAvailableWorkspaces.
     */
    fun resetValues(){
        startTime = -1
        endTimeInSecond = -1
        durationMinutes = DEFAULT_DURATION
        capacity = DEFAULT_CAPACITY
        defaultStartTime = true
        defaultEndTime = true

        amenities = null
        lowHourlyPrice = null
        highHourlyPrice = null
        searchTitle = null
        defaultPriceRange = true
        onlyFavorite = false
    }

    /**
     * Returns null when no start is set or the start is still the default; otherwise it returns
     * the start converted to minutes of the day by AppUtil.getDayMinutes.
     */
    fun getPreviousStartMinute(context: Context): Int? =
            if (startTime == -1 || defaultStartTime) null else AppUtil.getDayMinutes(context, startTime)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_room_listing_list, container, false)

        flexboxLayout = rootView.findViewById(R.id.flexboxLayout)

        recyclerView = rootView.findViewById(R.id.workspaceListView)
        recyclerView.layoutManager = LinearLayoutManager(rootView.getContext())
        // Fixed size is declared because adapter changes replace the whole adapter rather than
        // resizing the view.
        recyclerView.setHasFixedSize(true)
        val margin = dpToPx(4F)
        // Spacing of 4 dp is applied to every row, separate from the divider that desk listings
        // add.
        recyclerView.addItemDecoration(SpaceItemDecoration(margin, 0))
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)

        val swipeRefresh = rootView.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        swipeRefresh.setOnRefreshListener(this)
        // The refresh spinner stops at 120 dp from the top while pulled.
        swipeRefresh.setProgressViewEndTarget(false, AppUtil.dpToPixel(120F))
        delayedSwipeRefresh = DelayedSwipeRefresh.from(swipeRefresh, 300, 800)

        // Clears any list left from a previous view so stale positions cannot be selected.
        workspaces = ArrayList()

        warningMessageLayout = rootView.findViewById(R.id.warningMessageLayout)
        // The warning starts hidden; showSchedulerWarning and hideSchedulerWarning swap it with
        // the list.
        warningMessageLayout.visibility = View.GONE

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // The constructor reads the fragment arguments set by newInstance; if it throws, the
            // host activity is finished and viewModel stays null.
            viewModel = ResourceListingViewModel(arguments, app, venueRepository, userRepository, bookingsRepository)
        }
        catch (ex: Exception) {
            activity?.finish()
        }
        val activity = activity
        if (activity is ActiveBookingActivity) {
            // Lets the active booking screen's bottom sheet track this list's scrolling.
            activity.bottomSheetDelegate.setSheetOffsetForScrollableElement(recyclerView)
        }
        // Attaching starts the view model's callbacks into this view; it runs after the recycler
        // view is bound, since those callbacks use it.
        viewModel?.onViewAttached(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs the cancel-booking hint recorded by onActivityResult, which Android delivers before
        // onResume.
        maybePostExpandBottomSheet()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching happens in onDestroy, while onActivityResult attaches again, so the view model
        // is attached whenever a result comes back.
        viewModel?.onViewDetached()
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        delayedSwipeRefresh.setRefreshing(isRefreshing)
    }

    /**
     * Replaces the list with a warning of the given type; it is skipped while the expiry dialog is
     * pending.
     */
    override fun showSchedulerWarning(messageType: MessageType) {
        if(sessionExpired) {
            return
        }
        recyclerView.visibility = View.GONE
        warningMessageLayout.visibility = View.VISIBLE
        warningMessageLayout.setMessageType(messageType)
    }

    override fun hideSchedulerWarning() {
        recyclerView.visibility = View.VISIBLE
        warningMessageLayout.visibility = View.GONE
    }

    /**
     * The data is copied into workspaces first. An empty result shows the desk or room "none"
     * warning and leaves the old adapter in place behind it. A non-empty result rebuilds the
     * adapter.
     */
    override fun showAvailableWorkspaces(data: List<AvailableResourceListItem>) {
        workspaces = ArrayList(data)

        if (workspaces.isEmpty()) {
            if(workspaceType == Workspace.BOOKING_TYPE_DESK) {
                showSchedulerWarning(MessageType.NO_DESKS)
            }
            else {
                showSchedulerWarning(MessageType.NO_ROOMS)
            }

            return
        }

        refreshAdapter(data)
    }

    /**
     * Network exceptions supply their code, message and detail to the dialog; any other error uses
     * -1 and nulls. The adapter is then rebuilt from the last good list, so earlier results stay
     * visible.
     */
    override fun showAvailabilityError(ex: Throwable) {
        if(sessionExpired) {
            return
        }

        if(ex is VolleyNetworkException) {
            workspaceRetrievalFailed(ex.code, ex.errorMessage, ex.detail)
        }
        else {
            workspaceRetrievalFailed(-1, null, null)
        }

        refreshAdapter(workspaces)
    }

    /**
     * Rooms open the scheduler with request code 1001; desks open the desk confirmation with the
     * spec id under "booking_spec_id" and request code 368. Any other type opens nothing.
     */
    override fun openBookingConfirmation(bookingSpecId: Int, bookingType: String) {
        if(bookingType == Workspace.BOOKING_TYPE_ROOM) {
            startActivityForResult(
                    BookingSchedulerActivity.getStartingIntent(activity, bookingSpecId),
                    BOOKING_SCHEDULER_RESULT_CODE)
        }
        else if(bookingType == Workspace.BOOKING_TYPE_DESK) {
            val intent = Intent(activity, SingleDeskBookingConfirmationActivity::class.java)
            intent.putExtra("booking_spec_id", bookingSpecId)
            startActivityForResult(intent, RESULT_CODE_DESK_BOOKING_ACTIVITY)
        }
    }

    // Called when the user pulls down to refresh the listing
    override fun onRefresh() {
        // A pull always forces a refresh, unlike the reload triggered by a returned favourite.
        reloadAvailableWorkspaces(true)
    }

    /**
     * Only the room adapter reports favourites. The item is changed in place and rebound with a
     * like payload so only that part redraws; then the view model persists the change. Both
     * adapter and workspaces lists are shallow copies of the same data, so the change is seen
     * through workspaces too.
     */
    override fun onFavoriteStatusChanged(position: Int, favoriteStatus: Boolean) {
        val adapter = recyclerView.adapter

        if (adapter is RoomListingListAdapter) {
            val workspace = adapter.resources[position]
            workspace.isFavorite = favoriteStatus
            adapter.notifyItemChanged(position, RoomListingListAdapter.LikePayload())

            viewModel?.favoriteResource(workspace, favoriteStatus)
        }
    }

    private fun clearListing() {
        refreshAdapter(emptyList())
    }

    fun setFilter(start: Int, forceRefresh: Boolean) {
        if (context == null)
            return

        // Changes only the start; duration, capacity and other filters keep their current values.
        startTime = start

        // Recalculate end time from the new start & previous end time of day
        if(endTimeInSecond > -1 && workspaceType == Workspace.BOOKING_TYPE_DESK) {
            // For desks the previous end's time of day is kept and rebuilt around the new start
            // with AppUtil.getCalendarInstance. A 00:00 end becomes minute 1440 so it means the
            // end of the day rather than its start.
            var previousEndTime = AppUtil.getDayMinutes(context, endTimeInSecond)

            if(previousEndTime == 0) // In case end time is 00:00, change it to 24:00
                previousEndTime = 1440

            val endTimeCal = AppUtil.getCalendarInstance(context, start, previousEndTime)
            endTimeInSecond = TimeUnit.MILLISECONDS.toSeconds(endTimeCal.timeInMillis).toInt()

            // Recalculate new duration only if user specified it
            if(durationMinutes > DEFAULT_DURATION)
                // For example, if the rebuilt end is 32400 seconds after the start, the duration
                // becomes 540 minutes; a duration still at the default is left at -1.
                durationMinutes = (endTimeInSecond - start) / 60
        }
        else {
            // Otherwise the end comes from BookingPlanner, which takes the duration in seconds and
            // both default flags.
            endTimeInSecond = BookingPlanner.calculateEndTime(
                    context!!,
                    workspaceType,
                    start,
                    BookingPlanner.durationMinuteToSeconds(durationMinutes),
                    defaultStartTime,
                    defaultEndTime)
        }

        // Times here are in seconds: a non-default start today that falls more than 900 seconds
        // before the current interval shows a warning instead of loading. With the interval at
        // 10:00, a 9:30 start warns, while a 9:50 start reloads.
        val currentTimeInInterval = AppUtil.getCurrentTimeInterval()
        // Show warning if startTime is today and more than 15 minutes before the current time interval
        if (AppUtil.isToday(app, start) && (start < (currentTimeInInterval - 15 * 60) && !defaultStartTime)) {
            if (workspaceType == Workspace.BOOKING_TYPE_DESK) {
                showSchedulerWarning(MessageType.NO_DESKS)
            } else {
                showSchedulerWarning(MessageType.NO_ROOMS)
            }
        } else {
            reloadAvailableWorkspaces(forceRefresh)
        }
        // Update the chips UI
        buildFlexLayout(startTime, endTimeInSecond, durationMinutes, capacity, defaultStartTime, defaultEndTime,
                amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite)
    }

    /**
     * Replaces start, duration, capacity and both default flags together, then recomputes the end
     * from the new duration with BookingPlanner.
     */
    fun setFilter(start: Int, duration: Int, cap: Int, forceRefresh: Boolean, defaultStartTime: Boolean, defaultEndTime: Boolean) {
        if (context == null)
            return

        startTime = start
        durationMinutes = duration
        capacity = cap

        this.defaultStartTime = defaultStartTime
        this.defaultEndTime = defaultEndTime

        endTimeInSecond = BookingPlanner.calculateEndTime(
                context!!,
                workspaceType,
                start,
                BookingPlanner.durationMinuteToSeconds(duration),
                defaultStartTime,
                defaultEndTime)

        reloadAvailableWorkspaces(forceRefresh)
        buildFlexLayout(startTime, endTimeInSecond, durationMinutes, capacity, defaultStartTime, defaultEndTime
                , amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite)
    }

    /**
     * Replaces only the extra filters; the time and capacity stay, and the end is recomputed from
     * the stored start and duration.
     */
    fun setFilter(amenities: ArrayList<Int>?, lowHourlyPrice: Int?, highHourlyPrice: Int?, defaultPriceRange: Boolean,
                  searchTitle: String?, onlyFavorite: Boolean?, forceRefresh: Boolean) {
        if (context == null)
            return

        this.amenities = amenities
        this.lowHourlyPrice = lowHourlyPrice
        this.highHourlyPrice = highHourlyPrice
        this.searchTitle = searchTitle
        this.defaultPriceRange = defaultPriceRange
        this.onlyFavorite = onlyFavorite

        endTimeInSecond = BookingPlanner.calculateEndTime(
                context!!,
                workspaceType,
                startTime,
                BookingPlanner.durationMinuteToSeconds(durationMinutes),
                defaultStartTime,
                defaultEndTime)

        reloadAvailableWorkspaces(forceRefresh)
        buildFlexLayout(startTime, endTimeInSecond, durationMinutes, capacity, defaultStartTime, defaultEndTime
                , amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite)
    }

    /**
     * Sends the whole filter state to the view model; forceRefresh is passed through unchanged,
     * and nothing happens while viewModel is null.
     */
    fun reloadAvailableWorkspaces(forceRefresh: Boolean) {
        viewModel?.loadWorkspacesAvailability(startTime, capacity,
                endTimeInSecond, durationMinutes,
                defaultStartTime, defaultEndTime,
                amenities, lowHourlyPrice, highHourlyPrice,
                searchTitle, onlyFavorite, forceRefresh)
    }

    // Called when a booking confirmation screen returns
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Re-attaches this view before handling the result so the reload below can reach it.
        viewModel?.onViewAttached(this)

        // Only an OK result reads extras: either request code may carry a workspace to favourite,
        // and the desk screen may also ask for the cancel-booking hint. The pending favourite is
        // checked for every result, including cancelled ones.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == BOOKING_SCHEDULER_RESULT_CODE) {
                if(data!!.hasExtra("fav_wsid"))
                    workspaceIdPendingFavorite = data.getIntExtra("fav_wsid", -1)
            }
            else if (requestCode == RESULT_CODE_DESK_BOOKING_ACTIVITY) {
                if (data!!.hasExtra("fav_wsid")) {
                    workspaceIdPendingFavorite = data.getIntExtra("fav_wsid", -1)
                }
                if (data.hasExtra("show_cancel_booking_hint")) {
                    hintCancelBooking = data.getBooleanExtra("show_cancel_booking_hint", false)
                }
            }
        }

        maybeFavoriteWorkspace()
    }

    private fun refreshAdapter(availabilityData: List<AvailableResourceListItem>) {
        // A new adapter is built on every refresh, each over its own copy of the list. Room
        // adapters get this fragment as their favourite callback. Desk adapters get the shared
        // divider, removed first so it is attached once.
        if (workspaceType == Workspace.BOOKING_TYPE_ROOM) {
            recyclerView.adapter = RoomListingListAdapter(recyclerView.context, ArrayList(availabilityData), clickListener, startTime, this)
        } else {
            recyclerView.adapter = DeskListingListAdapter(recyclerView.context, ArrayList(availabilityData), clickListener, startTime)
            recyclerView.removeItemDecoration(itemDivider)
            recyclerView.addItemDecoration(itemDivider)
        }
    }

    private fun maybePostExpandBottomSheet() {
        // Runs only once per hint, since the flag is cleared even when the host is not a
        // RoomListingActivity.
        if (hintCancelBooking) {
            val activity = activity
            if (activity is RoomListingActivity) {
                activity.collapseBottomSheet()
                // Collapsing and then expanding 100 ms later on the main thread's handler makes
                // the sheet open again; the activity is read again when the delayed task runs.
                Handler().postDelayed({ (this@ResourceListingFragment.activity as RoomListingActivity).expandBottomSheet()}, 100)
            }
            hintCancelBooking = false
        }
    }

    private fun maybeFavoriteWorkspace() {
        // A pending workspace id only triggers a non-forced reload here.
        if (workspaceIdPendingFavorite > -1) {
            reloadAvailableWorkspaces(false)
        }
    }

    /**
     * Shows an error dialog whose Cancel stops the refresh spinner and whose Retry forces a
     * reload; the message names desks or rooms to match the listing.
     */
    private fun workspaceRetrievalFailed(code: Int, message: String?, detail: String?) {
        val cancelButton = ApiErrorDialogButton(getString(R.string.apiError_Cancel), Runnable {
            setRefreshing(false)
        })
        val retryButton  = ApiErrorDialogButton(getString(R.string.apiError_Retry), Runnable {
            reloadAvailableWorkspaces(true)
        })

        val warningMessage = if(workspaceType == Workspace.BOOKING_TYPE_DESK)
            getString(R.string.errorDeskListingListReload)
        else
            getString(R.string.errorRoomListingListReload)

        ApiErrorDialogUtil(activity as GenericActivity, code, message, detail, warningMessage, null, cancelButton, retryButton)
    }

    private fun buildFlexLayout(start: Int, end: Int, duration: Int, capacity: Int,
                                start_default: Boolean, end_default: Boolean, amenities: ArrayList<Int>? = null,
                                lowHourlyPrice: Int? = null, highHourlyPrice: Int? = null, default_price_range: Boolean? = true,
                                searchTitle: String? = null, onlyFavorite: Boolean? = null) {
        // All chips are recreated on every call, so their selected state always reflects the
        // arguments.
        flexboxLayout.removeAllViews()

        var isTimeModified = false
        // Both defaults show the generic label. An end-only default shows "From". A start-only
        // default shows a duration for rooms and "To" for desks. Otherwise a range is shown whose
        // end is the start minute plus duration, for example 540 and 630 for a 9:00 start lasting
        // 90 minutes.
        val timeChipText = if (start_default && end_default) {
            getString(R.string.filter_time_chip)
        } else {
            isTimeModified = true
            if (end_default) {
                "From: ${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, start))}"
            } else if (start_default) {
                if (workspaceType == Workspace.BOOKING_TYPE_ROOM)
                    "Duration: ${AppUtil.durationToMidStringMaxTo2Hr(context!!, duration)}"
                else
                    "To: ${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, end))}"
            } else {
                "${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, start))} - " +
                "${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, start) + duration)}"
            }
        }

        // Chip types: 4 time, 5 capacity, 6 more filters, 8 clear
        val timeChip = ChipView(context!!, timeChipText, 4)
        timeChip.setOnChipListener(this)
        timeChip.setChipSelected(isTimeModified)
        flexboxLayout.addView(timeChip)

        var isCapacityFilterSet = false
        // A capacity below 2 shows the one-person label unselected; 2 or more shows the count and
        // marks the chip selected.
        val capacityChipText = if(capacity < 2) {
            getString(R.string.filter_capacity_chip_one_person)
        } else {
            isCapacityFilterSet = true
            getString(R.string.filter_capacity_chip_multiple_people, capacity)
        }

        val chipCapacity = ChipView(context!!, capacityChipText, 5)
        chipCapacity.setOnChipListener(this)
        chipCapacity.setChipSelected(isCapacityFilterSet)
        flexboxLayout.addView(chipCapacity)

        val moreFilterChipText = getString(R.string.filter_more_chip)
        var moreFilterNumber = 0
        val chipMoreFilter = ChipView(context!!, moreFilterChipText, 6)
        // Each active group adds one to the badge: non-empty amenities, a price bound with a
        // non-default range, non-empty search text, and favourites-only. Amenities [3] plus search
        // "desk" give 2.
        if (amenities != null && amenities.size > 0) moreFilterNumber++
        if ((lowHourlyPrice != null || highHourlyPrice != null) && default_price_range == false) moreFilterNumber++
        if (searchTitle != null && searchTitle.isNotEmpty()) moreFilterNumber++
        if (onlyFavorite != null && onlyFavorite == true) moreFilterNumber++
        if (moreFilterNumber > 0) chipMoreFilter.setMoreFilterNumber(moreFilterNumber)
        chipMoreFilter.setOnChipListener(this)
        flexboxLayout.addView(chipMoreFilter)

        val clearChip = ChipView(context!!, "Clear", 8)
        clearChip.setOnChipListener(this)
        // The clear chip is placed first, so sliding the whole row left by the chip's width hides
        // it.
        flexboxLayout.addView(clearChip, 0)

        val observer = clearChip.viewTreeObserver
        if (observer.isAlive) {
            // The chip's width is known only after layout, so the slide is done in a one-shot
            // layout listener that removes itself on its first call.
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    clearChip.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val activity = activity
                    if (activity is RoomListingActivity) {
                        // With no active filter the clear chip is hidden, animating over 200 ms if
                        // the activity recorded it as visible and jumping straight there
                        // otherwise. With a filter active it slides back in after 100 ms only when
                        // it was hidden. The visibility flag lives in the activity, so it survives
                        // the rebuilds.
                        if (!isTimeModified && !isCapacityFilterSet && moreFilterNumber <= 0) {
                            if (activity.getClearChipVisibility()) {
                                activity.setClearChipVisibility(false)
                                flexboxLayout.animate().translationX(-clearChip.width.toFloat())
                                        .setDuration(200)
                                        .setInterpolator(DecelerateInterpolator())
                                        .start()
                            } else {
                                flexboxLayout.translationX = -clearChip.width.toFloat()
                            }
                        } else {
                            if ( !activity.getClearChipVisibility() ) {
                                activity.setClearChipVisibility(true)
                                flexboxLayout.translationX = -clearChip.width.toFloat()
                                flexboxLayout.animate().translationX(0F)
                                        .setDuration(200)
                                        .setStartDelay(100)
                                        .setInterpolator(DecelerateInterpolator())
                                        .start()
                            } else {
                                flexboxLayout.translationX = 0F
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Each filter dialog gets a new booking spec id from the view model; the clear chip asks a
     * RoomListingActivity host to reset filters for this fragment's type.
     */
    override fun onChipClicked(chipName: String, chipType: Int) {
        val fragmentManager = activity?.supportFragmentManager
        when(chipType) {
            4 -> {
                val dialog = BookingTimeFilterFragment.newInstance(viewModel!!.getNewBookingSpecId())
                dialog.show(fragmentManager, "time_filter_dialog_fragment")
            }

            5 -> {
                val dialog = BookingCapacityFilterFragment.newInstance(viewModel!!.getNewBookingSpecId())
                dialog.show(fragmentManager, "capacity_filter_dialog_fragment")
            }

            6 -> {
                val dialog = BookingMoreFilterFragment.newInstance(viewModel!!.getNewBookingSpecId())
                dialog.show(fragmentManager, "more_filter_dialog_fragment")
            }

            8 -> {
                val activity = activity
                when(activity) {
                    is RoomListingActivity -> activity.resetFilter(viewModel!!.getFragmentType())
                }
            }
        }
    }

    override fun onChipAddClicked(chipName: String) {

    }

    override fun onChipDeleteClicked(chipName: String) {

    }

    /**
     * Stored in the arguments under FILTER_TYPE by newInstance.
     */
    enum class FilterType {
        TODAY, TOMORROW, DATE
    }

    companion object {
        @JvmField
        var FILTER_TYPE = "filter_type"

        /**
         * Marks a duration the user has not chosen; durations above it count as user-specified.
         */
        @JvmField
        val DEFAULT_DURATION = -1

        @JvmField
        var DEFAULT_CAPACITY = 1

        /**
         * Request code for the room scheduler, matched in onActivityResult.
         */
        @JvmField
        var BOOKING_SCHEDULER_RESULT_CODE = 1001

        @JvmStatic
        fun newInstance(bookingSpecId: Int, type: FilterType): ResourceListingFragment {
            val arg = Bundle()
            arg.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
            arg.putSerializable(FILTER_TYPE, type)
            val fragment = ResourceListingFragment()
            fragment.arguments = arg
            return fragment
        }

        /**
         * Request code for the desk confirmation screen, matched in onActivityResult.
         */
        private var RESULT_CODE_DESK_BOOKING_ACTIVITY = 368
    }
}
