/*
 * Lets the user pick a room capacity with a NumberPicker and shows how many rooms match before
 * applying it. onActivityCreated builds a BookingFilterViewModel from the fragment arguments,
 * attaches this view and requests filter settings. showFilterSettings fills the picker from them
 * and reloads. Each reload passes the booking spec's time values and the selected capacity to
 * loadWorkspacesAvailability, and filterResult turns the returned count into the done button
 * label. capacityPickerIntValues and capacityPickerSelectedIndex mirror the picker. The done
 * button sends the view model's filterInfo to RoomListingActivity.filterTime.
 */
package prilatia.net.optixapp.bookings.filter

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.ProgressBar

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.VenueRepository

class BookingCapacityFilterFragment : BookingFilterFragment(),
        NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

    @Inject
    lateinit var app: PrilatiaApplication
    @Inject
    lateinit var bookingsRepository: BookingsRepository
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    private lateinit var capacityPicker: NumberPicker

    private lateinit var doneButton: Button
    private lateinit var progressBar: ProgressBar

    private lateinit var viewModel: BookingFilterLifecycle.ViewModel

    /**
     * Runs parallel to the picker's displayed labels: picker index i maps to the capacity at index
     * i, and index 0 is the "any" entry, stored as 1.
     */
    private var capacityPickerIntValues = ArrayList<Int>()
    /**
     * Changes only when scrolling settles or filters are cleared, not on every intermediate value.
     */
    private var capacityPickerSelectedIndex = 0
    /**
     * True only while the picker's scroll state is idle, so onValueChange can skip values passed
     * during a fling.
     */
    private var isIdle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onActivityCreated reads app and the repositories.
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_booking_capacity_filter, container, false)

        capacityPicker = view.findViewById(R.id.capacityPicker)
        setupCapacityPicker()

        doneButton = view.findViewById(R.id.doneButton)
        doneButton.setOnClickListener { doneButtonPressed() }

        view.findViewById<Button>(R.id.clearButton).setOnClickListener { clearAllFilters() }
        progressBar = view.findViewById(R.id.completion_progress_bar)

        view.findViewById<Button>(R.id.closeButton).setOnClickListener { dismiss() }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments carry the booking spec id put there by newInstance.
        viewModel = BookingFilterViewModel(
                arguments, app, venueRepository, userRepository, bookingsRepository
        )
        viewModel.onViewAttached(this)
        viewModel.getFilterSettings()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    private fun setupCapacityPicker() {
        // Without wrapping, scrolling stops at "any" and at the largest capacity instead of
        // cycling.
        capacityPicker.wrapSelectorWheel = false
        capacityPicker.setOnValueChangedListener(this)
        capacityPicker.setOnScrollListener(this)

        AppUtil.setNumberPickerTextColor(capacityPicker, R.color.black_secondary)

        // set the picker divider
        val colorDrawable: ColorDrawable = ResourcesCompat.getDrawable(
                resources, R.color.colorPrimary, null
        ) as ColorDrawable
        AppUtil.setDividerColor(capacityPicker, colorDrawable)
    }

    override fun showFilterSettings(filters: FilterSettings) {
        // Both bounds start at 2, so low is at most 2 and high at least 2. For example, capacities
        // [1, 4, 6] give 2..6, [8, 10] give 2..10, and an empty list gives 2..2.
        var highCapacity = 2
        var lowCapacity = 2
        val capacities = (if (viewModel.getBookingSpec().bookingType == Workspace.BOOKING_TYPE_DESK) {
            filters.groupCapacity
        } else {
            filters.capacity
        })

        for (c in capacities) {
            // Capacity 1 is skipped because the leading "any" entry already maps to 1.
            if (lowCapacity > c && c != 1 ) {
                lowCapacity = c
            }
            if (highCapacity < c && c != 1) {
                highCapacity = c
            }

        }
        // A null spec capacity falls back to 1, which selects "any".
        setCapacityFilterValues(viewModel.getBookingSpec().capacity ?: 1, lowCapacity, highCapacity)
    }

    private fun setCapacityFilterValues(selectedCapacity: Int, lowCapacity: Int, highCapacity: Int) {
        // accept a capacity value between lowCapacity and highCapacity values
        val capacityPickerValues = ArrayList<String>()
        // A fresh list replaces the old one, so a repeated call does not append duplicates.
        capacityPickerIntValues = ArrayList()

        // hardcoding default starting values
        capacityPickerValues.add(getString(R.string.filter_capacity_chip_filter_any_options))
        capacityPickerIntValues.add(1)

        // With low 2 and high 6, the list becomes [1, 2, 3, 4, 5, 6] and the picker range becomes
        // 0..5.
        for (capacity in lowCapacity..highCapacity) {
            capacityPickerValues.add(getString(R.string.filter_capacity_chip_filter_options, capacity))
            capacityPickerIntValues.add(capacity)
        }

        // add num capacities to num picker
        capacityPicker.minValue = 0
        capacityPicker.maxValue = capacityPickerValues.size - 1
        capacityPicker.displayedValues = capacityPickerValues.toTypedArray()
        // Relies on index i holding capacity i+1. For example, selected capacity 4 gives index 3,
        // which shows 4. An index past maxValue is clamped by the picker but not in
        // capacityPickerSelectedIndex.
        capacityPicker.value = if (selectedCapacity > 0) (selectedCapacity - 1) else 0
        capacityPickerSelectedIndex = if (selectedCapacity > 0) (selectedCapacity - 1) else 0

        reloadPage(false)
    }

    override fun reloadPage(showResultImmediately: Boolean) {
        reloadListing(showResultImmediately)
        if (!showResultImmediately) {
            showLoading(show = true, count = 0)
        }
    }

    private fun reloadListing(showResultImmediately: Boolean) {
        val spec = viewModel.getBookingSpec()
        // The min keeps a stale or oversized index in range. For example, index 9 with six entries
        // reads index 5, capacity 6. The list always holds at least the "any" entry.
        val capacity = capacityPickerIntValues[Math.min(capacityPickerSelectedIndex, capacityPickerIntValues.size - 1)]

        val startTime = spec.startTimeInSeconds
        // Integer division turns 5400 seconds into 90 minutes. A null duration gives -1 / 60,
        // which is 0.
        val duration = ((spec.durationInSeconds ?: -1) / 60)
        val useDefaultStartTime = spec.defaultStartTime ?: false
        val useDefaultEndTime = spec.defaultEndTime ?: false

        viewModel.loadWorkspacesAvailability(
                startTime,
                capacity,
                duration,
                useDefaultStartTime,
                useDefaultEndTime,
                showResultImmediately
        )
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Ignores changes before showFilterSettings has populated the values.
        if (capacityPickerIntValues.size == 0) { return }
        // We don't want to call reloadlisting on every value change.
        // Instead we wait for the scrollstatechanged to idle before updating after changing values multiple times when scrolling
        if (isIdle) {
            updateScrollValue()
        }
    }

    private fun updateScrollValue() {
        capacityPickerSelectedIndex = capacityPicker.value
        reloadPage(false)
    }

    override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
        // Touch scrolling and flinging both set this to false.
        isIdle = scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE

        // Commits the value the wheel settled on, once per scroll gesture.
        if (isIdle) {
            updateScrollValue()
        }
    }

    override fun filterResult(result: List<ResourceAvailability>) {
        showLoading(false, result.size)
    }

    private fun showLoading(show: Boolean, count: Int = 0) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            // An empty label marks loading, and doneButtonPressed refuses to proceed while it is
            // empty.
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            // The count picks the string: 0 uses the no-room string, 1 the singular and anything
            // else the plural.
            when (count) {
                0 -> doneButton.text = getString(R.string.filter_time_show_no_room)
                1 -> doneButton.text = getString(R.string.filter_time_show_room, count)
                else -> doneButton.text = getString(R.string.filter_time_show_rooms, count)
            }
        }
    }

    private fun clearAllFilters() {
        capacityPicker.value = 0
        capacityPickerSelectedIndex = 0
        // Passing true skips the spinner, so the previous count label stays until new results
        // arrive.
        reloadPage(true)
    }

    override fun doneButtonPressed(ignoreLoading: Boolean) {
        // only return the filter info if we have stuff displayed
        if (doneButton.text == "" && !ignoreLoading) return

        // The applied values come from the view model, not directly from the picker.
        val filterValues = viewModel.filterInfo

        // shouldnt be null but just in case
        if (filterValues == null) return

        // Dismisses before notifying the host, which must be a RoomListingActivity or the cast
        // fails.
        dismiss()

        (activity as RoomListingActivity).filterTime(
                filterValues.startTimestamp,
                filterValues.durationMinutes,
                filterValues.capacity,
                filterValues.defaultStartTime,
                filterValues.defaultEndTime
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(bookingSpecId: Int): BookingCapacityFilterFragment {
            val args = Bundle()
            args.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
            val fragment = BookingCapacityFilterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
