/*
 * Shows a tabbed list of bookable rooms or desks for today, tomorrow or a date picked from a
 * horizontal strip of days. Selecting a page runs setTodayMode, setTomorrowMode or setDateMode.
 * Each works out a listing start time in epoch seconds and passes it to the current tab's
 * ResourceListingFragment through a reloadListing overload. When the tab changes, the previous
 * tab's fragment is asked to copyValues with the current one, and its start minute can replace the
 * computed one. Every mode method ends by recording the current tab in previousSelectedFragment,
 * which is what makes that tab-change test work.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.adapters.DateAdapter
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment
import prilatia.net.optixapp.bookings.resource.ResourceListingTabPagerAdapter
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.services.SyncManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.ViewPagerNoAnimation
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Extends SimpleActiveBookingActivity and reloads the listing after its booking-cancel and
 * booking-extend callbacks. Fragments call back into filterTime, filterMore, resetFilter and the
 * clear-chip accessors.
 */
class RoomListingActivity : SimpleActiveBookingActivity() {

    /**
     * Replaced in onCreate by the intent extra, falling back to room when the extra is absent.
     */
    private var bookingType: String = Workspace.BOOKING_TYPE_ROOM
    /**
     * Only stored and returned through setClearChipVisibility and getClearChipVisibility; nothing
     * in this class reads it otherwise.
     */
    private var clearChipVisible:Boolean = false

    /**
     * Measured once after layout; hiding slides the strip up by this height plus 10 pixels, so a
     * 120 px strip moves to -130.
     */
    private var dateSelectorHeight = 0f
    /**
     * Null until a day is tapped or setDateMode first runs, which then fills it with the current
     * time.
     */
    private var dateSelectorSelectedDate: Date? = null
    /**
     * Index of the tab whose mode last ran; comparing it with viewPager.currentItem tells a tab
     * switch from a refresh of the same tab.
     */
    private var previousSelectedFragment: Int = 0
    private var resetFilterOnResume = false
    /**
     * Starts true because the strip is laid out visible; the first setTodayMode, posted after
     * layout, hides it.
     */
    private var dateSelectorOpened = true

    private lateinit var dateSelectorAdapter: DateAdapter
    private lateinit var dateSelectorRecyclerView: RecyclerView
    private lateinit var tabLayout : TabLayout
    private lateinit var viewPager: ViewPagerNoAnimation
    private lateinit var tabPagerAdapter: ResourceListingTabPagerAdapter
    private lateinit var mainLinearLayout: LinearLayout
    private lateinit var calendarLayout: LinearLayout

    companion object {
        val EXTRA_BOOKING_SPEC_ID = "booking_spec_id"
        val EXTRA_BOOKING_TYPE = "booking_type"

        val RESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME = "RESET_ROOM_LISTING_FILTER_ON_RESUME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to -1 when the extra is missing and is handed unchanged to the pager adapter.
        val bookingSpecId = intent.getIntExtra(EXTRA_BOOKING_SPEC_ID, -1)
        bookingType = intent.getStringExtra(EXTRA_BOOKING_TYPE) ?: Workspace.BOOKING_TYPE_ROOM

        // Must run before the setup helpers, which all look views up in this layout.
        setContentView(R.layout.activity_room_listing)

        // The toolbar needs bookingType to be set already, because it chooses the title from it.
        setupToolbar(bookingType)
        setupViewPagerWithTabs(bookingSpecId)

        mainLinearLayout = findViewById(R.id.mainLinearLayout) as LinearLayout

        setupFilterContainer()
        fillDayFilterWithDays()

        SyncManager.syncWorkspacesFilters(this)
    }

    private fun setupFilterContainer() {
        calendarLayout = findViewById(R.id.calendarLayout) as LinearLayout
        // Posted so that it runs after layout, when the height is no longer zero. It then hides
        // the strip and loads today's listing without forcing a refresh.
        calendarLayout.post {
            dateSelectorHeight = calendarLayout.height.toFloat()
            setTodayMode(false, false)
        }

        dateSelectorRecyclerView = findViewById(R.id.calendarRecyclerView) as RecyclerView
        dateSelectorRecyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        dateSelectorRecyclerView.layoutManager = layoutManager
    }

    /**
     * Builds 365 consecutive dates: the current moment from AppUtil's calendar, then the same time
     * of day on each of the next 364 days.
     */
    private fun fillDayFilterWithDays() {
        val days = ArrayList<Date>()
        val context = applicationContext
        val calendar = AppUtil.getCalendarInstance(context)

        days.add(calendar.time)
        for (i in 1..364) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            days.add(calendar.time)
        }

        // The list always holds 365 entries, so this branch always runs and position is min(3,
        // 365) - 1 = 2, preselecting the third day.
        if (days.size > 0) {
            val position = Math.min(3, days.size) - 1
            dateSelectorAdapter = DateAdapter(this, AppUtil.getVenueTimezone(context), days, days[position])
            dateSelectorRecyclerView.adapter = dateSelectorAdapter

            // Passing fromCalendar makes setDateMode copy filter values even though the visible
            // tab has not changed.
            dateSelectorAdapter.callback = DateAdapter.DateAdapterCallback { date ->
                dateSelectorSelectedDate = date
                setDateMode(fromCalendar = true)
            }
        }
    }

    /**
     * Does nothing when already hidden, so repeated calls do not stack animations; the flag flips
     * at once, not when the animation ends.
     */
    private fun hideDateSelector() {
        if (dateSelectorOpened) {
            calendarLayout.animate().translationY(-dateSelectorHeight - 10).withEndAction {
                if (calendarLayout.visibility == View.INVISIBLE) {
                    calendarLayout.visibility = View.VISIBLE
                }
            }
            dateSelectorOpened = false
        }
    }

    /**
     * Slides the strip back to its laid-out position; it is a no-op when already open.
     */
    private fun showDateSelector() {
        if (!dateSelectorOpened) {
            calendarLayout.animate().translationY(0f)
            dateSelectorOpened = true
        }
    }

    /**
     * The pager has three pages, and positions 0, 1 and 2 map to the today, tomorrow and date
     * modes.
     */
    private fun setupViewPagerWithTabs(bookingSpecId: Int) {
        // Create the adapter that will return a fragment for each tab
        viewPager = findViewById(R.id.pager) as ViewPagerNoAnimation
        tabPagerAdapter = ResourceListingTabPagerAdapter(supportFragmentManager, bookingSpecId)
        viewPager.adapter = tabPagerAdapter
        viewPager.addOnPageChangeListener(object : OptixViewUtils.OnPageChangeAdapter() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> setTodayMode()
                    1 -> setTomorrowMode()
                    2 -> setDateMode()
                }
            }
        })

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.tabLayout) as TabLayout
        tabLayout.setupWithViewPager(viewPager)
        // Tapping the date tab again while it is selected toggles the day strip without reloading
        // the listing.
        tabLayout.addOnTabSelectedListener(object : OptixViewUtils.OnTabSelectedAdapter() {
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (2 == tab.position) {
                    if (dateSelectorOpened) {
                        hideDateSelector()
                    } else {
                        showDateSelector()
                    }
                }
            }
        })
    }

    /**
     * The title defaults to the room or desk label and is replaced by the selected venue
     * location's name whenever one exists; any other booking type keeps an empty title.
     */
    private fun setupToolbar(bookingType: String) {
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        assert(supportActionBar != null)
        //noinspection ConstantConditions
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(this)
        var title = ""
        if (bookingType.equals(Workspace.BOOKING_TYPE_ROOM, ignoreCase = true)) {
            title = getString(R.string.drawer_item_book_a_room)
        } else if (bookingType.equals(Workspace.BOOKING_TYPE_DESK, ignoreCase = true)) {
            title = getString(R.string.drawer_item_book_a_desk)
        }
        if (selectedVenueLocation != null) {
            title = selectedVenueLocation.name
        }

        toolbar.title = title
    }

    /**
     * Renames the my-bookings item to match the booking type; other types keep the menu's own
     * title.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.action_menu_overflow, menu)

        val item = menu.findItem(R.id.action_my_booking)
        if (bookingType.equals(Workspace.BOOKING_TYPE_ROOM, ignoreCase = true)) {
            item.setTitle(R.string.drawer_item_my_room_bookings)
        } else if (bookingType.equals(Workspace.BOOKING_TYPE_DESK, ignoreCase = true)) {
            item.setTitle(R.string.drawer_item_my_desk_bookings)
        }

        return true
    }

    /**
     * Only clears the flag; the filter itself is not touched here.
     */
    override fun onResume() {
        super.onResume()
        if (resetFilterOnResume) {
            resetFilterOnResume = false
        }
    }

    /**
     * Up navigation behaves like back, and my bookings opens the list for the current bookingType.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_my_booking -> {
                OptixNavUtils.Bookings.showMyBookings(this, bookingType)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * The date tab shows "DATE" except while the date page is current; the selected date must
     * already be set then, since it is unwrapped and formatted from epoch seconds.
     */
    private fun updateDateTabText() {
        val dateTab = tabLayout.getTabAt(2)!!
        if (viewPager.currentItem != 2) {
            dateTab.text = "DATE"
        } else {
            dateTab.text = AppUtil.dateStringMMMD(this, (dateSelectorSelectedDate!!.time / 1000).toInt())
        }
    }

    /**
     * Clears the current fragment's values, then reruns the matching mode with resetFilter, which
     * skips copying from the previous tab so the computed default start minute is used.
     */
    fun resetFilter(type: ResourceListingFragment.FilterType) {
        val currentFragment = getCurrentFragment()
        currentFragment?.resetValues()
        when (type) {
            ResourceListingFragment.FilterType.TODAY -> setTodayMode(resetFilter = true)
            ResourceListingFragment.FilterType.TOMORROW -> setTomorrowMode(resetFilter = true)
            ResourceListingFragment.FilterType.DATE -> setDateMode(resetFilter = true)
        }
    }

    /**
     * Starts from the first possible start time today, converted to minutes of the day; the room
     * flag is passed to BookingScheduler.
     */
    private fun setTodayMode(forceRefresh: Boolean = true, resetFilter:Boolean = false) {
        if (dateSelectorOpened) {
            hideDateSelector()
        }
        updateDateTabText()

        val context = this

        var startMinute = AppUtil.getDayMinutes(context, BookingScheduler.calculateFirstPossibleStartTimestampForToday(context, bookingType == Workspace.BOOKING_TYPE_ROOM))
        // Truncated to today's midnight so that startMinute can be added as an offset.
        val calendar = AppUtil.getCalendarInstance(context)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val previousFragment = getPreviousFragment()
        val currentFragment = getCurrentFragment()

        // A previous tab's start minute, when it has one, replaces the default; this runs only on
        // a real tab change with both fragments available.
        if (!resetFilter) {
            // If the filter was used previously and user is coming from another tab, then
            // set the filter values to the same from the previous tab.
            if (previousSelectedFragment != viewPager.currentItem && previousFragment != null && currentFragment != null) {
                previousFragment.copyValues(currentFragment)
                val previousStartMinute = previousFragment.getPreviousStartMinute(context)
                if (previousStartMinute != null) {
                    startMinute = previousStartMinute
                }
            }
        }

        // Midnight in ms plus the minutes in ms, then to seconds. With startMinute 570, that is
        // midnight + 34,200,000 ms, which is 9:30.
        val startTimestamp = ((calendar.timeInMillis + TimeUnit.MINUTES.toMillis(startMinute.toLong())) / 1000).toInt()
        reloadListing(startTimestamp, forceRefresh)
        setPreviousSelectedFragment()
    }

    /**
     * Same flow as today mode but anchored at tomorrow's midnight; the start minute comes from the
     * venue's availability instead of the current time.
     */
    private fun setTomorrowMode(forceRefresh: Boolean = true, resetFilter:Boolean = false) {
        if (dateSelectorOpened) {
            hideDateSelector()
        }
        updateDateTabText()

        val context = this

        val calendar = AppUtil.getCalendarInstance(context)
        calendar.add(Calendar.DATE, 1)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(context)
        // The 24/7 flag comes from the desk or room field to match bookingType and is false when
        // no venue location is selected.
        val is247 = if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            selectedVenueLocation?.hasWorkspaces24_7_desk ?: false
        } else {
            selectedVenueLocation?.hasWorkspaces24_7_room ?: false
        }

        var startMinute = BookingScheduler.calculateAvailableStartMinute(context, selectedVenueLocation, is247, (calendar.timeInMillis / 1000).toInt())

        val previousFragment = getPreviousFragment()
        val currentFragment = getCurrentFragment()

        if (!resetFilter) {
            // If the filter was used previously and user is coming from another tab, then
            // set the filter values to the same from the previous tab.
            if (previousSelectedFragment != viewPager.currentItem && previousFragment != null && currentFragment != null) {
                previousFragment.copyValues(currentFragment)
                val previousStartMinute = previousFragment.getPreviousStartMinute(context)
                if (previousStartMinute != null) {
                    startMinute = previousStartMinute
                }
            }
        }

        // Built from tomorrow's midnight in seconds together with startMinute, then converted back
        // to seconds for the fragment.
        val startTimestampCalendar = AppUtil.getCalendarInstance(context, (calendar.timeInMillis / 1000).toInt(), startMinute)
        reloadListing((startTimestampCalendar.timeInMillis / 1000).toInt(), forceRefresh)
        setPreviousSelectedFragment()
    }

    /**
     * Toggles the strip: selecting the date tab while it is closed opens it, and tapping a day
     * while it is open closes it.
     */
    private fun setDateMode(forceRefresh: Boolean = true, fromCalendar: Boolean = false, resetFilter:Boolean = false) {
        if (dateSelectorOpened) {
            hideDateSelector()
        } else {
            showDateSelector()
        }

        // On first use the selection defaults to now, and the strip scrolls to the offset of that
        // day from today and marks it selected.
        if (dateSelectorSelectedDate == null) {
            dateSelectorSelectedDate = Date()
            dateSelectorRecyclerView.scrollToPosition(AppUtil.daysSinceToday(this, (dateSelectorSelectedDate!!.time / 1000).toInt()))
            dateSelectorAdapter.selectedDate = dateSelectorSelectedDate
            dateSelectorAdapter.notifyDataSetChanged()
        }
        updateDateTabText()

        // Epoch seconds of the chosen date, used both for the availability lookup and as the base
        // of the start time.
        val timestamp = (dateSelectorSelectedDate!!.time / 1000).toInt()
        val context = this

        val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(context)
        val is247 = if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            selectedVenueLocation?.hasWorkspaces24_7_desk ?: false
        } else {
            selectedVenueLocation?.hasWorkspaces24_7_room ?: false
        }

        var startMinute = BookingScheduler.calculateAvailableStartMinute(context, selectedVenueLocation, is247, timestamp)
        val previousFragment = getPreviousFragment()
        val currentFragment = getCurrentFragment()

        if (!resetFilter) {
            // If the filter was used previously and user is coming from another tab, then
            // set the filter values to the same from the previous tab.
            if ((previousSelectedFragment != viewPager.currentItem || fromCalendar) && previousFragment != null && currentFragment != null) {
                previousFragment.copyValues(currentFragment)
                val previousStartMinute = previousFragment.getPreviousStartMinute(context)
                if (previousStartMinute != null) {
                    startMinute = previousStartMinute
                }
            }
        }

        val startTimestampCalendar = AppUtil.getCalendarInstance(context, timestamp, startMinute)
        reloadListing((startTimestampCalendar.timeInMillis / 1000).toInt(), forceRefresh)
        setPreviousSelectedFragment()
    }

    /**
     * Time filters apply to the current tab's fragment without a forced refresh.
     */
    fun filterTime(
        startTime: Int, durationMinutes: Int, capacity: Int,
        defaultStartTime: Boolean, defaultEndTime: Boolean
    ) {
        reloadListing(startTime, durationMinutes, capacity, false, defaultStartTime, defaultEndTime)
    }

    /**
     * Amenity, price, title and favourite filters go straight to the current fragment, also
     * without forcing a refresh.
     */
    fun filterMore(
        amenities: ArrayList<Int>,
        lowHourlyPrice: Int,
        highHourlyPrice: Int,
        defaultPriceRange: Boolean,
        searchTitle: String,
        onlyFavorite:Boolean
    ) {
        reloadListing(amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite, false)
    }

    /**
     * Every reloadListing overload targets the current tab's fragment and does nothing when
     * getCurrentFragment returns null.
     */
    private fun reloadListing(forceRefresh: Boolean = true) {
        val currentFragment = getCurrentFragment()
        currentFragment?.reloadAvailableWorkspaces(forceRefresh)
    }

    private fun reloadListing(startTime: Int, forceRefresh: Boolean) {
        val currentFragment = getCurrentFragment()
        currentFragment?.setFilter(startTime, forceRefresh)
    }

    private fun reloadListing(
        startTime: Int, durationMinutes: Int, capacity: Int,
        forceRefresh: Boolean, defaultStartTime: Boolean, defaultEndTime: Boolean
    ) {
        val currentFragment = getCurrentFragment()
        currentFragment?.setFilter(startTime, durationMinutes, capacity, forceRefresh, defaultStartTime, defaultEndTime)
    }

    private fun reloadListing(
        amenities: ArrayList<Int>,
        lowHourlyPrice: Int,
        highHourlyPrice: Int,
        defaultPriceRange: Boolean,
        searchTitle: String,
        onlyFavorite:Boolean,
        forceRefresh: Boolean
    ) {
        val currentFragment = getCurrentFragment()
        currentFragment?.setFilter(amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite, forceRefresh)
    }

    fun setClearChipVisibility(visible: Boolean) {
        clearChipVisible = visible
    }

    fun getClearChipVisibility(): Boolean {
        return clearChipVisible
    }

    /**
     * @return current tab's fragment, or null if it is not added to the activity
     */
    private fun getCurrentFragment(): ResourceListingFragment? {
        // If the adapter throws IllegalArgumentException, the activity shows a toast, navigates
        // home with the back stack cleared and returns null. A fragment that is not added also
        // yields null.
        val currentElement: ResourceListingFragment
        try {
            currentElement = tabPagerAdapter.getFragmentAtPosition(viewPager.currentItem)
        } catch (e: IllegalArgumentException) {
            val context: Context = this
            Toast.makeText(context, getString(R.string.errorRoomListingListCacheError), Toast.LENGTH_LONG).show()
            OptixNavUtils.navigateToHomeAndClearStack(context)
            return null
        }

        return if (currentElement.isAdded) currentElement else null
    }

    /**
     * Uses the same error handling as getCurrentFragment, but returns the fragment whether or not
     * it is added.
     */
    private fun getPreviousFragment(): ResourceListingFragment? {
        val previousElement: ResourceListingFragment
        try {
            previousElement = tabPagerAdapter.getFragmentAtPosition(previousSelectedFragment)
        } catch (e: IllegalArgumentException) {
            val context: Context = this
            Toast.makeText(context, getString(R.string.errorRoomListingListCacheError), Toast.LENGTH_LONG).show()
            OptixNavUtils.navigateToHomeAndClearStack(context)
            return null
        }

        return previousElement
    }

    /**
     * Called at the end of every mode method, so the next mode call compares against this tab.
     */
    private fun setPreviousSelectedFragment() {
        previousSelectedFragment = viewPager.currentItem
    }

    /**
     * The screen name depends only on whether the type is desk; every other type reports rooms.
     */
    override fun analyticsScreenTitle(): String {
        return if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            "List of available desks"
        } else {
            "List of available rooms"
        }
    }

    /**
     * Reloads with the default forceRefresh of true so that the cancelled booking's space shows
     * again.
     */
    override fun showBookingCanceled() {
        super.showBookingCanceled()
        reloadListing()
    }

    /**
     * Force-reloads after an extension, because availability has changed.
     */
    override fun bookingExtended(info: BookingInfo?, extendedBookingCostInfo: ExtendedBookingCostInfo?) {
        super.bookingExtended(info, extendedBookingCostInfo)
        reloadListing()
    }
}
