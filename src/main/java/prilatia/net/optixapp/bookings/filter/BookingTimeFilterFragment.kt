/*
 * Lets the user pick a start time and a duration (or, for desks, an end time) on two wheels of
 * 15-minute steps, then asks the view model how many workspaces are free for that choice.
 * onActivityCreated creates the view model and takes the start date from the booking spec.
 * setInitialFilter then uses the venue's opening hours to fill both wheels and runs the first
 * availability query. Each time a wheel stops, the start instant and the duration list are rebuilt
 * and the query runs again. filterResult writes the count onto the done button, and the done
 * button sends the view model's filterInfo back to RoomListingActivity.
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
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Both pickers report to this fragment, so the value and scroll callbacks must work out which
 * wheel moved by reading the current values of both.
 */
class BookingTimeFilterFragment : BookingFilterFragment(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var bookingsRepository: BookingsRepository

    /**
     * Created in onActivityCreated and attached there; detached again in onDestroy.
     */
    private lateinit var viewModel: BookingFilterLifecycle.ViewModel

    // Interface/UI
    private lateinit var startTimePicker: NumberPicker
    private lateinit var durationPicker: NumberPicker
    private lateinit var durationTextView: TextView
    private lateinit var doneButton: Button
    private lateinit var progressBar: ProgressBar

    // Picker value
    private var startTimePickerIntValues = ArrayList<Int>()
    /**
     * Maps each duration-wheel index to minutes after the chosen start; index 0 holds -1 for "any"
     * or "unavailable". It is replaced with a new list on every rebuild.
     */
    private var durationPickerIntValues = ArrayList<Int>()
    private var startTimePickerSelectedIndex: Int = 0 // selected index is required for setting the proper value even if startTimePickerIntValues recalculated, mapping
    private var durationPickerSelectedIndex: Int = 0
    /**
     * The exact start instant sent to the availability query, in milliseconds, rewritten by
     * setStartTimeMinute.
     */
    private var selectedDate: Date = Date()

    // Temporary values
    private var isIdle: Boolean = false
    /**
     * The last start minute-of-day that setStartTimeMinute resolved; null until it first runs.
     * Desk bookings use it to keep the same end time when the start moves.
     */
    private var previousStartMinute: Int? = null

    // Static
    companion object {
        /**
         * The booking spec id travels in the arguments bundle, which the view model reads in
         * onActivityCreated.
         */
        @JvmStatic
        fun newInstance(bookingSpecId: Int) =
                BookingTimeFilterFragment().apply {
                    arguments = Bundle().apply {
                        putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponent = PrilatiaApplication.appComponent(activity)
        // The @Inject fields are only ready after this call, so they are not used before onCreate.
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_booking_time_filter, container, false)

        // Grab Views
        startTimePicker = view.findViewById(R.id.startTimePicker)
        // Only the listeners and styling are set here; the values are filled later by
        // setInitialFilter, once the view model exists.
        setupStartTimePicker()

        durationPicker = view.findViewById(R.id.durationPicker)
        durationTextView = view.findTextView(R.id.durationTextView)!!
        setupDurationPicker()

        doneButton = view.findViewById(R.id.doneButton)
        // doneButtonPressed is called with no argument, so the default of the inherited signature
        // applies, and the loading guard is respected.
        doneButton.setOnClickListener { doneButtonPressed() }

        val clearButton = view.findViewById<Button>(R.id.clearButton)
        clearButton.setOnClickListener { clearAllFilters() }

        progressBar = view.findViewById(R.id.completion_progress_bar)

        val closeButton = view.findViewById<Button>(R.id.closeButton)
        closeButton.setOnClickListener { dismiss() }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModel with extras
        viewModel = BookingFilterViewModel(this.arguments, app, venueRepository, userRepository, bookingsRepository)
        // The view model needs the arguments and the repositories, which exist only after
        // injection and view creation, so it is built here and not in onCreate.
        viewModel.onViewAttached(this)

        // Set date
        var startTimeInSeconds = viewModel.getBookingSpec().startTimeInSeconds
        // The spec stores seconds and Date takes milliseconds; a null start time throws here.
        selectedDate = Date(startTimeInSeconds!!.toLong() * 1000)

        // Set initial filter value
        setInitialFilter()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends the attachment made in onActivityCreated, so the view model no longer calls back
        // into a destroyed fragment.
        viewModel.onViewDetached()
    }

    // Picker
    private fun setupDurationPicker() {
        // With wrapping off, the wheel stops at its last entry and never loops back to the "any"
        // entry at index 0.
        durationPicker.wrapSelectorWheel = false
        durationPicker.setOnValueChangedListener(this)
        durationPicker.setOnScrollListener(this)
        AppUtil.setNumberPickerTextColor(durationPicker, R.color.black_secondary)
        val colorDrawable = ResourcesCompat.getDrawable(resources, R.color.colorPrimary, null) as ColorDrawable
        AppUtil.setDividerColor(durationPicker, colorDrawable)
    }

    private fun setupStartTimePicker() {
        // Same styling and behaviour as the duration wheel, so both wheels look and scroll the
        // same way.
        startTimePicker.wrapSelectorWheel = false
        startTimePicker.setOnValueChangedListener(this)
        startTimePicker.setOnScrollListener(this)
        AppUtil.setNumberPickerTextColor(startTimePicker, R.color.black_secondary)
        val colorDrawable = ResourcesCompat.getDrawable(resources, R.color.colorPrimary, null) as ColorDrawable
        AppUtil.setDividerColor(startTimePicker, colorDrawable)
    }

    // Update view using viewModel.bookingSpec
    private fun setInitialFilter() {
        // Date
        val bookingSpec = viewModel.getBookingSpec()
        val startTimeStamp = bookingSpec.startTimeInSeconds!!
        val dayOfWeek = AppUtil.getDayOfWeek(this.context, startTimeStamp)

        // Operation Hours
        val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(this.context)

        // Opening hours are keyed by weekday; a venue with no selected location throws here.
        val selectedDayOfWeek = selectedVenueLocation!!.operationHours[dayOfWeek]

        // Default date/time
        val selectedVenueLocation1 = VenueLocation.getSelectedVenueLocation(this.context)

        // The 24/7 flag for the booking type: desks check the desk flag, every other type checks
        // the room flag.
        val is24_7 = if (bookingSpec.bookingType == Workspace.BOOKING_TYPE_DESK) !(selectedVenueLocation1 == null || !selectedVenueLocation1.hasWorkspaces24_7_desk) else !(selectedVenueLocation1 == null || !selectedVenueLocation1.hasWorkspaces24_7_room)

        // The first start minute-of-day that can still be booked on that date; it becomes the
        // lower bound of both wheels.
        val startDate = BookingScheduler.calculateAvailableStartMinute(this.context, selectedVenueLocation1, is24_7, startTimeStamp)

        var endDate: Int
        var isClose = false

        val selectedVenueLocation2 = if(bookingSpec.bookingType == Workspace.BOOKING_TYPE_ROOM) VenueLocation.getSelectedVenueLocation(this.context) else null

        if (bookingSpec.bookingType == Workspace.BOOKING_TYPE_ROOM && selectedVenueLocation2 != null && selectedVenueLocation2.hasWorkspaces24_7_room) {
            // A 24/7 venue has no closing time, so the day ends at minute 1440.
            endDate = TimeUnit.HOURS.toMinutes(24).toInt()

        } else {
            val selectedVenueLocation3 = if(bookingSpec.bookingType == Workspace.BOOKING_TYPE_DESK) VenueLocation.getSelectedVenueLocation(this.context) else null
            if (!(selectedVenueLocation3 == null || !selectedVenueLocation3.hasWorkspaces24_7_desk)) {
                endDate = TimeUnit.HOURS.toMinutes(24).toInt()

            } else {
                endDate = selectedDayOfWeek!!.closingAtDayMinutes
                // The day counts as closed if it is marked closed or if nothing can start before
                // closing, e.g. closing 1020 with the first free start at 1020.
                isClose = isClose || selectedDayOfWeek.isClosed || selectedDayOfWeek.closingAtDayMinutes <= startDate
            }
        }

        var selectedMinutes = AppUtil.getDayMinutes(context, bookingSpec.startTimeInSeconds)

        // Set -1 as selected if date is in the past
        if (startDate >= selectedMinutes) {
            // Only a start strictly later than the first free minute is kept; otherwise -1 means
            // nothing is preselected.
            selectedMinutes = -1
        }

        val durationInSeconds = bookingSpec.durationInSeconds

        // Integer division: a null duration gives -1 / 60 = 0, which matches no 15-minute entry,
        // so the duration wheel stays on its first entry.
        val duration = (durationInSeconds ?: -1) / 60

        // Both wheels are built from the same first-start and end bounds. Later rebuilds of the
        // duration wheel use the chosen start instead.
        setStartTimeFilterValues(startDate, endDate, selectedMinutes, isClose)
        setDurationFilterValues(startDate, endDate, duration, isClose)

        // Call to update timepicker from minutes to actual date object
        val startTimePickerSelectedMinute = startTimePickerIntValues[startTimePickerSelectedIndex]
        // Turns the chosen wheel entry into selectedDate and rebuilds the duration wheel around
        // that start before the first query.
        setStartTimeMinute(startTimePickerSelectedMinute)

        // Update listing
        reloadPage()
    }

    /**
     * Worked example: open 540, close 1020 gives "any" plus 540, 555, … 1005, 33 entries; a
     * selected 600 lands at index 1 + (600 − 540) / 15 = 5.
     */
    private fun setStartTimeFilterValues(operationHourStartDate: Int, operationHourEndDate: Int,
                                         selectedMinutes: Int, isClose: Boolean) {
        if (isClose) {
            // A closed day shows one disabled-looking "closed" entry that maps to -1.
            startTimePickerIntValues.add(-1)
            val labels = arrayOf(getString(R.string.filter_time_closed))
            // Labels are cleared before the range changes so the picker never reads the old label
            // array against the new range.
            startTimePicker.displayedValues = null
            startTimePicker.minValue = 0
            startTimePicker.maxValue = 0
            startTimePicker.displayedValues = labels

            startTimePickerSelectedIndex = 0

            return
        }

        var selectedIndex = 0

        val minutesAdjustment = 15
        // The last start offered is 15 minutes before the end, so at least one 15-minute slot
        // remains.
        val validEndTime = operationHourEndDate - minutesAdjustment

        val startTimeLabel = mutableListOf<String>()

        startTimeLabel.add(getString(R.string.filter_time_any))
        startTimePickerIntValues.add(-1)
        var indexCount = 1

        // A selected time earlier than the first free start is kept as its own entry at index 1,
        // ahead of the regular slots.
        if (selectedMinutes >= 0 && selectedMinutes < operationHourStartDate) {
            startTimeLabel.add(AppUtil.timeString(context, selectedMinutes))
            startTimePickerIntValues.add(selectedMinutes)
            selectedIndex = indexCount
            indexCount += 1
        }

        var ctr = operationHourStartDate
        // Only exact 15-minute matches select an entry; for example, 610 matches nothing and
        // leaves the selection at 0.
        while (ctr <= validEndTime) {

            startTimeLabel.add(AppUtil.timeString(context, ctr))
            startTimePickerIntValues.add(ctr)

            if (ctr == selectedMinutes) {
                selectedIndex = indexCount
            }

            indexCount += 1
            ctr += minutesAdjustment
        }


        // A selected time later than the last regular slot is added at the end so it can still be
        // shown selected.
        if (selectedMinutes >= 0 && selectedMinutes > validEndTime) {

            startTimeLabel.add(AppUtil.timeString(context, selectedMinutes))
            startTimePickerIntValues.add(selectedMinutes)
            selectedIndex = indexCount

        }

        // The range always equals the label count, so an index on the wheel and an index in
        // startTimePickerIntValues mean the same entry.
        startTimePicker.displayedValues = null
        startTimePicker.minValue = 0
        startTimePicker.maxValue = startTimeLabel.size - 1
        startTimePicker.displayedValues = startTimeLabel.toTypedArray()

        if (selectedIndex == 0) {
            val isDefault = viewModel.getBookingSpec().defaultStartTime
            // When nothing matched and the spec was not on its default start, the first real time
            // is chosen instead of "any".
            if (isDefault == false && startTimePickerIntValues.size > 1) {
                selectedIndex = 1
            }
        }

        // The wheel is only moved when the index changed, so a rebuild does not jump the wheel
        // away from where it already is.
        if (startTimePickerSelectedIndex != selectedIndex) {
            startTimePicker.value = selectedIndex
        }

        startTimePickerSelectedIndex = selectedIndex
    }

    /**
     * selectedMinutes is a duration counted from operationHourStartDate. Example: start 540, end
     * 1020 gives "any" plus durations 15 to 480; a selection of 60 lands at index 4.
     */
    private fun setDurationFilterValues(operationHourStartDate: Int, operationHourEndDate: Int, selectedMinutes: Int, isClose: Boolean) {

        if (viewModel.getBookingSpec().bookingType == Workspace.BOOKING_TYPE_ROOM) {
            durationTextView.setText(R.string.filter_duration)
        } else {
            durationTextView.setText(R.string.filter_endtime)
        }

        //clear old items
        var selectedIndex = 0
        // A new list, so indices kept from the previous start are not mixed with the new ones.
        durationPickerIntValues = ArrayList()

        if (isClose) {
            durationPickerIntValues.add(-1)
            val labels = arrayOf(getString(R.string.filter_time_unavailable))
            durationPicker.displayedValues = null
            durationPicker.minValue = 0
            durationPicker.maxValue = 0
            durationPicker.displayedValues = labels

            durationPickerSelectedIndex = 0

            return
        }


        val minutesAdjust = 15

        val durationLabel = mutableListOf<String>()

        durationLabel.add(getString(R.string.filter_duration_any))
        durationPickerIntValues.add(-1)
        var indexCount = 1

        var ctr = minutesAdjust
        // An entry is added only while start plus duration still fits before the end, so no option
        // runs past closing.
        while (operationHourStartDate + ctr <= operationHourEndDate) {

            if (viewModel.getBookingSpec().bookingType == Workspace.BOOKING_TYPE_ROOM) {
                durationLabel.add(AppUtil.durationString(context, ctr))
            } else {
                // For desks the same duration is labelled as a clock end time, e.g. 540 + 120 is
                // shown as 11:00.
                durationLabel.add(AppUtil.timeString(context, operationHourStartDate + ctr))
            }
            durationPickerIntValues.add(ctr)

            if (selectedMinutes == ctr) {
                selectedIndex = indexCount
            }

            indexCount += 1
            ctr += minutesAdjust
        }

        // A duration that runs past the end is still added and selected, so an existing choice
        // stays visible.
        if (selectedMinutes >= 0 && operationHourStartDate + selectedMinutes > operationHourEndDate) {
            if (viewModel.getBookingSpec().bookingType == Workspace.BOOKING_TYPE_ROOM) {
                durationLabel.add(AppUtil.durationString(context, selectedMinutes))
            } else {
                durationLabel.add(AppUtil.timeString(context, operationHourStartDate + selectedMinutes))
            }
            durationPickerIntValues.add(selectedMinutes)
            selectedIndex = indexCount
        }

        // Cleared before the range changes, as for the start wheel.
        durationPicker.displayedValues = null
        durationPicker.maxValue = durationLabel.size - 1
        durationPicker.minValue = 0
        durationPicker.displayedValues = durationLabel.toTypedArray()

        if (durationPickerSelectedIndex != selectedIndex) {
            durationPicker.value = selectedIndex
        }

        durationPickerSelectedIndex = selectedIndex
    }

    /**
     * Passing false shows the spinner until filterResult arrives; true skips the loading state.
     */
    override fun reloadPage(showResultImmediately: Boolean) {
        reloadListing(showResultImmediately)

        if (!showResultImmediately) {
            // An empty done-button text is also the busy flag that doneButtonPressed checks.
            showLoading(true, 0)
        }
    }

    private fun reloadListing(showResultImmediately: Boolean) {
        // The query takes seconds, so milliseconds are divided by 1000.
        val filterStartTime = (selectedDate.time / 1000).toInt()
        val filterDurationMinutes: Int

        if (durationPickerSelectedIndex <= 0) {
            filterDurationMinutes = -1
        } else {
            // The index is clamped to the list because a rebuild can shorten the list below the
            // stored index.
            filterDurationMinutes = durationPickerIntValues[Math.min(durationPickerSelectedIndex, durationPickerIntValues.size - 1)]
        }

        // With no capacity in the spec, one seat is assumed.
        val capacity = viewModel.getBookingSpec().capacity ?: 1

        // Index 0 is "any"; these flags tell the view model that the user did not choose a start
        // or end.
        val isDefaultStartTime = startTimePickerSelectedIndex == 0
        val isDefaultEndTime = durationPickerSelectedIndex == 0 || filterDurationMinutes == -1

        viewModel.loadWorkspacesAvailability(filterStartTime, capacity, filterDurationMinutes, isDefaultStartTime, isDefaultEndTime, showResultImmediately)
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Acts only once the wheels are idle and filled, so values passing by during a fling do
        // not each trigger a query.
        if (startTimePickerIntValues.size == 0 || !isIdle) { return }

        // Scroll has ended!
        // Use the new value to recalculate the values of the duration wheel
        updateScrollValue()
    }

    /**
     * The shared handler when either wheel settles: it reads both current indices, moves the
     * start, rebuilds the durations and runs the query again.
     */
    private fun updateScrollValue() {
        // Selected Index
        startTimePickerSelectedIndex = startTimePicker.value

        // Start Time Date
        val startTimePickerSelectedMinute = startTimePickerIntValues[startTimePickerSelectedIndex]
        setStartTimeMinute(startTimePickerSelectedMinute)

        // Read after setStartTimeMinute has rebuilt the duration wheel, so it holds the index in
        // the new list.
        durationPickerSelectedIndex = durationPicker.value

        reloadPage()
    }

    /**
     * Takes a start minute-of-day (or -1), sets selectedDate to that minute on the selected day,
     * then rebuilds the duration wheel against the time left.
     */
    private fun setStartTimeMinute(startTimePickerSelectedMinute: Int) {
        val date = AppUtil.getCalendarInstance(this.getContext())
        date.timeInMillis = selectedDate.time
        // The time is cleared to midnight in the calendar from AppUtil, so the minutes are added
        // to the start of the selected day.
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.MILLISECOND, 0)

        var startTimePickerSelectedPosition = startTimePickerSelectedMinute
        // "Any" (-1) still needs a concrete instant, so the first real time at index 1 is used
        // instead, e.g. 540.
        if (startTimePickerSelectedPosition > 0) {
            selectedDate.time = date.timeInMillis + TimeUnit.MINUTES.toMillis(startTimePickerSelectedPosition.toLong())
        } else {
            if (startTimePickerIntValues.size > 1) {
                startTimePickerSelectedPosition = startTimePickerIntValues[1] // use the first operation hours
            }
            selectedDate.time = date.timeInMillis + TimeUnit.MINUTES.toMillis(Math.max(startTimePickerSelectedPosition, 0).toLong())
        }

        // Start and End Minutes
        val validEndTimeDate = startTimePickerIntValues[startTimePickerIntValues.size - 1] + 15

        // The end bound is the last start entry plus 15, e.g. 1005 + 15 = 1020. The stored
        // duration index is clamped into the list before use.
        val durationPickerIntValuesSane = Math.max(Math.min(durationPickerSelectedIndex, durationPickerIntValues.size - 1), 0)
        val scrollinglValue = durationPickerIntValues[durationPickerIntValuesSane]
        // The current duration is capped by the time left, e.g. min(120, 1020 − 600) = 120.
        val duration = Math.min(scrollinglValue, validEndTimeDate - startTimePickerSelectedPosition)

        var duration_sane = duration

        if (viewModel.getBookingSpec().bookingType == Workspace.BOOKING_TYPE_DESK) {
            val previousStartMinute = this.previousStartMinute
            if (previousStartMinute != null) {
                // For desks the wheel shows end times, so the start shift is taken off the
                // duration: start 540→600 with 120 becomes 120 + (540 − 600) = 60, and the end
                // stays at 11:00.
                val timeAdjust = previousStartMinute - startTimePickerSelectedPosition
                duration_sane += timeAdjust
            }
        }

        // The duration wheel is rebuilt from the chosen start and shown as closed when no start
        // time exists.
        setDurationFilterValues(startTimePickerSelectedPosition, validEndTimeDate, duration_sane, startTimePickerSelectedPosition < 0)

        // Stored after the rebuild, so the next move measures its shift from this start.
        previousStartMinute = startTimePickerSelectedPosition
    }

    override fun onScrollStateChange(picker: NumberPicker?, scrollState: Int) {
        when (scrollState) {
            NumberPicker.OnScrollListener.SCROLL_STATE_IDLE -> {
                // Settling is the only point where the choice is applied and the listing queried
                // again.
                isIdle = true
                updateScrollValue()
            }
            // Touch scrolling and flinging mark the wheels busy, so onValueChange ignores the
            // values passing by.
            NumberPicker.OnScrollListener.SCROLL_STATE_FLING -> isIdle = false
            NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> isIdle = false
        }
    }

    override fun showFilterSettings(filters: FilterSettings) {
        // Don't need this one - do nothing
    }

    override fun filterResult(result: List<ResourceAvailability>) {
        // Hides the spinner and shows the count; an empty label is what made the done button act
        // busy.
        showLoading(false, result.size)
    }

    private fun showLoading(show: Boolean, count: Int) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            // Clearing the text both hides the old count and marks a query as running.
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE

            // 0, 1 and more than one each have their own string, and the count is put into the
            // last two.
            when (count) {
                0 -> doneButton.text = getString(R.string.filter_time_show_no_room)
                1 -> doneButton.text = getString(R.string.filter_time_show_room, count)
                else -> doneButton.text = getString(R.string.filter_time_show_rooms, count)
            }
        }
    }

    private fun clearAllFilters() {
        // Both wheels go back to "any" at index 0, and the stored indices are set to match.
        startTimePicker.value = 0
        durationPicker.value = 0
        startTimePickerSelectedIndex = 0
        durationPickerSelectedIndex = 0

        val startTimeDate = startTimePickerIntValues[startTimePickerSelectedIndex]
        // This passes -1, so selectedDate moves to the first real time and the duration list is
        // rebuilt from there.
        setStartTimeMinute(startTimeDate)

        // Runs the query at once, without the loading state.
        reloadPage(true)
    }

    override fun doneButtonPressed(ignoreLoading: Boolean) {
        // Only proceed when not loading, unless told to ignore it
        if (doneButton.text != "" || ignoreLoading) {
            // Push back to RoomListingActivity the booking setup local
            val bookingSpec = viewModel.filterInfo
            // If the view model has no filterInfo, the press does nothing and the dialog stays
            // open.
            if (bookingSpec != null) {
                // The dialog is closed before the result is sent; the host must be a
                // RoomListingActivity, or the cast fails.
                dismiss()

                (activity as RoomListingActivity).filterTime(bookingSpec.startTimestamp,
                        bookingSpec.durationMinutes,
                        bookingSpec.capacity,
                        bookingSpec.defaultStartTime,
                        bookingSpec.defaultEndTime)
            }
        }
    }
}
