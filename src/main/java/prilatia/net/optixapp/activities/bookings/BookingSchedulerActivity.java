/*
 * Lets the user pick a day and time slot for a room booking, then hands the choice to a
 * BookingSchedulerViewModel for validation. onCreate builds the view model from saved state or the
 * launch extras and attaches itself as its view. The view model then calls initiateScheduler,
 * which sets up the date strip, and showAvailableTimeSlotsForBooking, which configures the
 * SchedulerFragment. The activity keeps the selection as absolute times in seconds in
 * selectedStartTime and selectedEndTime. It turns the fragment's day minutes into those seconds in
 * saveSelectedTime and changeSelectedDate before asking the view model to validate or reload. On
 * success, the confirmation screen opens with the booking spec id.
 */
package prilatia.net.optixapp.activities.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity;
import prilatia.net.optixapp.adapters.DateAdapter;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.fragments.FullsizeMessageFragment;
import prilatia.net.optixapp.fragments.SchedulerFragment;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class BookingSchedulerActivity extends GenericActivity implements SchedulerFragment.SchedulerFragmentCallback, BookingSchedulerLifecycle.View {
    /**
     * Absolute times in seconds from the launch intent; -1 when absent, which turns off
     * filterOutParentSpecifiedEnabledSlots.
     */
    int enableSlotsFromStartTime;
    int enableSlotsToEndTime;
    /**
     * Selection as absolute seconds since the epoch (multiplied by 1000L wherever a Date or
     * Calendar is built); 0 until initiateScheduler sets it.
     */
    public int selectedStartTime = 0;
    public int selectedEndTime = 0;

    /**
     * Set when a failure dialog is shown, so onWindowFocusChanged leaves the scheduler layout
     * alone.
     */
    boolean skipReloadOnNextFocus = false;
    @Inject
    BookingsRepository bookingsRepository;
    @Inject
    TeamRepository teamRepository;
    @Inject
    VenueRepository venueRepository;

    @Inject
    PlansRepository plansRepository;

    protected int minimumBookingInMinutes =15;
    /**
     * 0 means no upper limit; selectionDidChange checks the maximum only when it is above 0.
     */
    protected int maximumBookingInMinutes =0;
    protected boolean availableAllday = false;
    private ArrayList<SchedulerItemInfo> scheduleItems;

    private Button nextButton;

    private RelativeLayout contentViewLayout;

    private SchedulerFragment scheduler;
    private FullsizeMessageFragment fullsizeMessage;

    @Inject PrilatiaApplication app;

    BookingSchedulerLifecycle.ViewModel viewModel;

    /**
     * Workspace id returned by the room details screen and passed on as this activity's result.
     */
    private int favWsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_scheduler);

        PrilatiaApplication.appComponent(this).inject(this);

        // A saved state is read in preference to the intent extras; onSaveInstanceState puts the
        // launch extras into it, so a recreated activity loads the same booking.
        Bundle bundle = savedInstanceState;
        if(bundle == null){
            bundle = getIntent().getExtras();
        }

        // The view model is built before the scheduler fragment exists but is attached only at the
        // end of onCreate, after the fragment is in place.
        viewModel = new BookingSchedulerViewModel(bundle, app, bookingsRepository, venueRepository, teamRepository, plansRepository);

        enableSlotsFromStartTime = getIntent().getIntExtra("enableSlotsFromStartTime", -1);
        enableSlotsToEndTime = getIntent().getIntExtra("enableSlotsToEndTime", -1);

        contentViewLayout = findViewById(R.id.contentViewLayout);

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's day minutes are folded into absolute seconds first, so validation
                // gets the current choice.
                saveSelectedTime();
                viewModel.validateRoomBooking(selectedStartTime, selectedEndTime);
            }
        });

        // A recreated activity gets its scheduler back from the fragment manager.
        scheduler = (SchedulerFragment) getSupportFragmentManager().findFragmentById(R.id.contentViewLayout);
        // A new fragment is added only when none was restored, which avoids stacking a second
        // scheduler after recreation.
        if (scheduler == null) {
            scheduler = SchedulerFragment.instance(0);
            getSupportFragmentManager().beginTransaction().add(R.id.contentViewLayout, scheduler).commit();
        }

        viewModel.onViewAttached(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(getIntent().getExtras());
    }

    public static Intent getStartingIntent(Context origin, int bookingSpecId) {
        Intent intent = new Intent(origin, BookingSchedulerActivity.class);
        // Only the booking spec id is put in the intent; the view model reads the booking from it.
        intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), bookingSpecId);
        return intent;
    }

    /**
     * Called by the view model once the workspace is known; it stores the selection and the
     * booking limits before building any views that use them.
     */
    @Override
    @CallSuper
    public void initiateScheduler(String wsName, int selectedStartTime, int selectedEndTime, int minBookingTimeInMinutes, int maxBookingTimeInMinutes, boolean availAllDay) {
        this.selectedStartTime = selectedStartTime;
        this.selectedEndTime = selectedEndTime;
        minimumBookingInMinutes=minBookingTimeInMinutes;
        maximumBookingInMinutes=maxBookingTimeInMinutes;
        availableAllday=availAllDay;

        scheduleItems  = new ArrayList<>();
        fullsizeMessage = (FullsizeMessageFragment)getSupportFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        // The full-size message starts hidden; showSchedulerWarning shows it again.
        fullsizeMessage.getView().setVisibility(View.GONE);

        setupDefaultToolbar(wsName);

        RecyclerView calendarRecyclerView = findViewById(R.id.calendarRecyclerView);
        calendarRecyclerView.setHasFixedSize(true);
        LinearLayoutManager calendarLayoutManager = new LinearLayoutManager(BookingSchedulerActivity.this, LinearLayoutManager.HORIZONTAL, false);
        calendarRecyclerView.setLayoutManager(calendarLayoutManager);

        // Builds 365 consecutive days starting today in the view model's time zone, one Date per
        // day.
        ArrayList<Date> dates = new ArrayList<>();
        Calendar calendar = AppUtil.getCalendarInstance(viewModel.getTimeZone());
        dates.add(calendar.getTime());
        for (int i=1; i<365; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            dates.add(calendar.getTime());
        }

        if(dates.size()>0){
            // The adapter is given the selected start as a Date so it can mark that day; tapping a
            // day goes to changeSelectedDate.
            DateAdapter adapter = new DateAdapter(this, viewModel.getTimeZone(), dates, new Date(this.selectedStartTime*1000L));
            calendarRecyclerView.setAdapter(adapter);
            adapter.callback = new DateAdapter.DateAdapterCallback() {
                @Override
                public void dateSelected(Date date) {
                    changeSelectedDate(date);
                }
            };

            int selectedIndex = adapter.getSelectedStartTimeIndex();
            // A negative index means the selected day is not in the 365-day list, so no scroll
            // happens.
            if(selectedIndex>=0){
                calendarRecyclerView.smoothScrollToPosition(selectedIndex);
            }
        }

    }

    @Override
    public void showWorkspaceDetail(Workspace workspace){
        // Request code 1002 is the one onActivityResult checks for a returned favourite workspace
        // id.
        OptixNavUtils.Bookings.openRoomDetails(this, workspace.wsId, 1002);
    }

    @Override
    public void onInitializationError(Throwable e) {
        // An expired booking spec sends the user home with a message; any other initialization
        // error just closes this screen.
        if (e instanceof BookingSpecExpiredException) {
            Toast.makeText(this, getString(R.string.bookincPlanner_spec_expired_description), Toast.LENGTH_LONG).show();
            OptixNavUtils.navigateBackToHomeAndClearTop(this);
        } else {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, the scheduler view is resized to fill its parent, unless a failure
        // dialog has just set skipReloadOnNextFocus.
        if(hasFocus && !skipReloadOnNextFocus){
            skipReloadOnNextFocus = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            scheduler.getView().setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The schedule is reloaded only once a start time exists, so a resume before
        // initiateScheduler makes no request.
        if (selectedStartTime > 0) {
            viewModel.loadScheduleForWorkspace(selectedStartTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.onViewDetached();
    }

    /**
     * Moves the selection to another day but keeps the time of day and duration shown on the
     * scheduler.
     */
    protected void changeSelectedDate(Date date) {

        // Changing the day that is selected for the scheduler
        // but must maintain the same startTime and duration on the scheduler
        int minTime = (int) (date.getTime() / 1000L);
        Calendar newDate = AppUtil.getCalendarInstance(getApplicationContext(), minTime, 0, viewModel.getTimeZone());
        // minTime is recomputed from the calendar AppUtil builds for the tapped date in the
        // venue's time zone.
        minTime = (int) (newDate.getTimeInMillis() / 1000);

        Calendar previousDate = AppUtil.getCalendarInstance(getApplicationContext(), this.selectedStartTime, 0, viewModel.getTimeZone());
        int previousDateSec = (int) (previousDate.getTimeInMillis()/1000);

        // The day's seconds plus the scheduler's offset; for example, start minutes 540 and
        // duration 60 give start = minTime + 32400 and end = start + 3600.
        selectedStartTime = minTime + (scheduler.getStartTimeMinutes() * 60);
        selectedEndTime = selectedStartTime + (scheduler.getDurationMinutes() * 60);
        // With a zero duration, the end is pushed 900 seconds (15 minutes) past the start.
        if (scheduler.getDurationMinutes() == 0) {
            selectedEndTime += TimeUnit.MINUTES.toSeconds(15);
        }

        viewModel.changeWorkspaceScheduleStartTime(selectedStartTime);
        viewModel.loadScheduleForWorkspace(selectedStartTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_booking_scheduler, menu);

        // Every inflated item is forced into the action bar rather than the overflow menu.
        for (int i=0; i<menu.size(); i++) {
            menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_button_room_details) {
            // Captures the scheduler's current choice into the activity fields before leaving for
            // the room details screen.
            saveSelectedTime();
            viewModel.onWorkspaceDetailClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the room details request that carries fav_wsid is
        // forwarded as this activity's own result.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                if (data.hasExtra("fav_wsid")) {
                    favWsId = data.getIntExtra("fav_wsid", -1);

                    Intent result = new Intent();
                    result.putExtra("fav_wsid", favWsId);
                    this.setResult(RESULT_OK, result);

                }
            }
        }
    }

    /**
     * Keeps the date of the current selectedStartTime and overwrites only its hour and minute with
     * the scheduler's start; for example, 570 start minutes give 9:30. The end is that start plus
     * the scheduler's duration in seconds.
     */
    protected void saveSelectedTime() {
        // get start minutes from the scheduler
        int newStartMinutes = scheduler.getStartTimeMinutes();
        Calendar newDate = AppUtil.getCalendarInstance(viewModel.getTimeZone());
        newDate.setTimeInMillis(selectedStartTime * 1000L);
        newDate.set(Calendar.HOUR_OF_DAY, newStartMinutes / 60);
        newDate.set(Calendar.MINUTE, newStartMinutes % 60);
        selectedStartTime = (int) (newDate.getTimeInMillis() / 1000);
        selectedEndTime = (int) (newDate.getTimeInMillis() / 1000) + (scheduler.getDurationMinutes() * 60);
    }

    @Override
    public void selectionDidChange(int startMinutes, int endMinutes, boolean available) {
        // Checks run in order, so the minimum wins over the maximum and both win over
        // availability; for example, with a minimum of 15, a selection from 600 to 610 minutes
        // disables the button with the minimum-time text.
        int currentDuration = endMinutes - startMinutes;
        if(currentDuration < minimumBookingInMinutes){
            // too short
            nextButton.setEnabled(false);
            nextButton.setText(String.format(getString(R.string.activitybookingscheduleractivity_minBookingTimeNeeded), AppUtil.durationLongString(this,minimumBookingInMinutes)));
            // Alpha 128 of 255 makes the disabled button half transparent; 255 restores it.
            nextButton.getBackground().setAlpha(128);

        }else{
            if(maximumBookingInMinutes>0 && currentDuration > maximumBookingInMinutes){
                // too long
                nextButton.setEnabled(false);
                nextButton.setText(String.format(getString(R.string.activitybookingscheduleractivity_maxBookingTimeNeeded), AppUtil.durationLongString(this,maximumBookingInMinutes)));
                nextButton.getBackground().setAlpha(128);

            }else {
                if (available) {
                    nextButton.setEnabled(true);
                    nextButton.setText(R.string.activitybookingscheduleractivity_next_button);
                    nextButton.getBackground().setAlpha(255);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.getBackground().setAlpha(128);
                    nextButton.setText(R.string.activitybookingscheduleractivity_timeNotAvail);
                }
            }
        }
    }

    /**
     * Removes, in place, the slots that lie wholly between the intent's start and end times, but
     * only on the day those times fall on.
     */
    private void filterOutParentSpecifiedEnabledSlots(ArrayList<SchedulerItemInfo> scheduleItems, TimeZone tz){
        if(enableSlotsFromStartTime <= 0 || enableSlotsToEndTime <= 0) return;

        AppUtil.getDayMinutes(BookingSchedulerActivity.this, this.selectedStartTime);

        Calendar selectedStartDayCal = AppUtil.getCalendarInstance(getApplicationContext(), this.selectedStartTime, 0, tz);
        Calendar bookingStartTimeCal = AppUtil.getCalendarInstance(getApplicationContext(), enableSlotsFromStartTime, 0, tz);

        // only do the filtering if the current selected date is the same as the parent specified booking time
        if(selectedStartDayCal.getTimeInMillis() == bookingStartTimeCal.getTimeInMillis()) {
            // The end bound comes from getDayMinutesWithHour0As24 while the start uses
            // getDayMinutes, and an item is removed only if both its start and end lie inside
            // these bounds.
            int slotsDisableFromMinutes = AppUtil.getDayMinutes(BookingSchedulerActivity.this, enableSlotsFromStartTime, tz);
            int slotsDisableToMinutes = AppUtil.getDayMinutesWithHour0As24(BookingSchedulerActivity.this, enableSlotsToEndTime, tz);

            for (int index = 0; index < scheduleItems.size(); index++) {
                SchedulerItemInfo item = scheduleItems.get(index);
                if (item.startTimeMinutes >= slotsDisableFromMinutes && item.endTimeMinutes <= slotsDisableToMinutes) {
                    // remove this one
                    scheduleItems.remove(index);
                    // Stepping back after a removal makes the item that slid into this index get
                    // checked on the next pass.
                    index--;

                }
            }
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if(isRefreshing){
            showLoadingScreen();
        }else{
            hideLoadingScreen(false);
        }
    }

    @Override
    public void onRoomBookingValidated(int bookingSpecId){
        Intent nextIntent = new Intent(this, RoomBookingConfirmationActivity.class);
        nextIntent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), bookingSpecId);
        this.startActivity(nextIntent);
    }

    @Override
    public void showAvailableTimeSlotsForBooking(int startOfTimeFrameDayMinutes, int endOfTimeFrameDayMinutes, TimeZone timeZone, @NonNull List<SchedulerItemInfo> schedule) {
        // Works on a copy, so the filtering below never changes the list the view model passed in.
        scheduleItems = new ArrayList<>(schedule);

        this.filterOutParentSpecifiedEnabledSlots(this.scheduleItems, timeZone);

        scheduler.getView().setVisibility(View.VISIBLE);

        // The opening hours come from the selected venue location for the weekday of
        // selectedStartTime.
        int dayOfWeek = AppUtil.getDayOfWeek(BookingSchedulerActivity.this, this.selectedStartTime);
        OperationHour operationHour = VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayOfWeek);
        int selectedStartTimeMinutes = AppUtil.getDayMinutes(this, this.selectedStartTime, timeZone);
        int selectedEndTimeMinutes = AppUtil.getDayMinutesWithHour0As24(this, this.selectedEndTime, timeZone);
        // The frame counts as starting at opening time if it starts at the day's opening minute,
        // or at 0 when available all day; the end is compared with closing time or 1440.
        boolean hasOpeningAtStartTime = (startOfTimeFrameDayMinutes == (availableAllday ? 0 : operationHour.openingAtDayMinutes));
        boolean hasClosingAtEndTime = (endOfTimeFrameDayMinutes == (availableAllday ? 1440 : operationHour.closingAtDayMinutes));
        // The selection can be widened toward an edge only if the frame reaches that edge and the
        // current selection lies within it; for example, opening 480, frame start 480 and selected
        // start 540 allow it.
        boolean canSelectMoreAtStart = (hasOpeningAtStartTime && startOfTimeFrameDayMinutes <= selectedStartTimeMinutes);
        boolean canSelectMoreAtEnd = (hasClosingAtEndTime && endOfTimeFrameDayMinutes >= selectedEndTimeMinutes);


        // The fragment never gets a minimum below 15 minutes; a stored minimum of 10 is passed as
        // 15, while selectionDidChange still checks the stored value.
        int schedulerMinimumBookingInMinutes = Math.max(15, minimumBookingInMinutes);

        scheduler.setup(
                startOfTimeFrameDayMinutes,
                endOfTimeFrameDayMinutes,
                selectedStartTimeMinutes,
                selectedEndTimeMinutes,
                canSelectMoreAtStart,
                canSelectMoreAtEnd,
                scheduleItems,
                schedulerMinimumBookingInMinutes,
                maximumBookingInMinutes,
                BookingSchedulerActivity.this
        );

    }

    @Override
    public void showSchedulerWarning(WarningMessageLayout.MessageType messageType){

        // The warning and the scheduler content are shown one at a time; hideSchedulerWarning
        // reverses both visibility changes.
        contentViewLayout.setVisibility(View.GONE);
        fullsizeMessage.getView().setVisibility(View.VISIBLE);
        fullsizeMessage.setType(messageType);
    }

    @Override
    public void hideSchedulerWarning(){
        contentViewLayout.setVisibility(View.VISIBLE);
        fullsizeMessage.getView().setVisibility(View.GONE);
    }

    @Override
    public void onBookingValidationError(Throwable throwable) {
        // The retry repeats validation with the times already stored, without reading the
        // scheduler again.
        showFailedDialogMessage(throwable, getString(R.string.errorSchedulerGetCostEstimates), new Runnable() {
            @Override
            public void run() {
                viewModel.validateRoomBooking(selectedStartTime, selectedEndTime);
            }
        });
    }

    @Override
    public void showAvailabilityError(Throwable throwable) {
        showFailedDialogMessage(throwable, getString(R.string.errorSchedulerGetAvailability), new Runnable() {
            @Override
            public void run() {
                viewModel.loadScheduleForWorkspace(selectedStartTime);
            }
        });
    }

    /**
     * Error code, message and detail are taken only from a VolleyNetworkException; otherwise the
     * dialog gets -1 and null values.
     */
    private void showFailedDialogMessage(Throwable throwable, String title, final Runnable retry) {
        int code = -1;
        String msg =  null;
        String detail = null;

        if (throwable instanceof VolleyNetworkException) {
            VolleyNetworkException ex = (VolleyNetworkException) throwable;
            code = ex.code;
            msg = ex.message;
            detail = ex.detail;
        }

        ApiErrorDialogButton retent = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                // The retry shows the loading screen before running the caller's action.
                showLoadingScreen(true);
                retry.run();
            }
        });
        // Set before the dialog appears, so the focus change when it closes does not resize the
        // scheduler.
        skipReloadOnNextFocus = true;
        new ApiErrorDialogUtil(this, code, msg, detail, title, null, null, retent);
    }
}
