/*
 * Shows recommended meeting start times for the signed-in user and their invitees, then passes the
 * chosen time to a confirmation screen. onCreate reads the duration, day and invitees from the
 * intent and requests a free/busy calendar. The success callback stores that calendar and runs
 * searchEarliestAvailableTime, which steps forward through days in 30-minute moves via
 * addToTimeStamp and collects results until the list outgrows maxScheduleListSize, then rebuilds
 * the list. Tapping a time requests member plans, and when they arrive
 * ScheduleConfirmationActivity opens; returning from it recreates this screen. The search-position
 * fields persist between "more" presses, so each press continues where the last search stopped.
 */
package prilatia.net.optixapp.activities.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.adapters.ScheduleRecommendationAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.dataModels.FreeBusyCalendar;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class ScheduleRecommendationActivity extends GenericActivity implements APIBookingService.APIBookingService_GetFreeBusyCalendar, APIBookingService.APIBookingService_GetMemberPlans {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static int SCHEDULE_CONFIRMATION_ACTIVITY = 3245;
    /**
     * Step added after every search attempt; addToTimeStamp multiplies it by 60 because timestamps
     * here are in seconds.
     */
    public static int SCHEDULE_SEARCH_INTERVAL = 30;    // minutes

    private APIBookingService apiBookingService;

    private ArrayList<ScheduleBookingInfo> recommendedScheduleList;

    private String title = "";
    private int selectedDuration = 0;   // in minutes
    private int selectedWhenIndex = 0;      // index of whenAdapter items
    /**
     * Requested starting point in seconds; it never changes after onCreate and is the base from
     * which each later day's search start is computed.
     */
    private int selectedWhenTimestamp = 0;
    private int searchingTimestamp = 0;     // timestamp on which to start searching for available times, in seconds
    /**
     * Also serves as the day index passed to earliestAvailable, and the search loop ends once it
     * reaches the number of entries in dailyDataForUsers.
     */
    private int whenIndexIncrement = 0;     // searches for next event when not found on currently selected day, uses index of whenAdapter items
    /**
     * Set when searchEarliestAvailableTime has already moved to a new day, and cleared by every
     * addToTimeStamp call, so at most one day is skipped per step.
     */
    private boolean alreadyIncremented = false;     // used to avoid double incrementing whenIndexIncrement
    /**
     * Because the loop checks size > max, the first search stops at 3 entries; each "more" press
     * raises the cap by 10.
     */
    private int maxScheduleListSize = 2;    // search stops once the recommended list grows past this size
    private boolean listClicked = false;
    private ArrayList<ContactItem> currentInvitees;

    private ListView scheduleDetailList;
    private FreeBusyCalendar freeBusyCalendar;
    private ScheduleRecommendationAdapter adapter;
    private ArrayList<ContactItem> userContactList;
    private User user;

    /**
     * Scroll position kept across adapter replacement, since every rebuild installs a new adapter.
     */
    private Parcelable listViewState;

    private ListView listView;
    private LinearLayout emptyStateLayout;

    private LinearLayout moreLayout;

    private TextView changeTime;
    private TextView setTimeDetail;

    /**
     * Footer that holds the "more" button; it is detached when no recommendations are found.
     */
    LinearLayout footerView;

    private Button moreTimeButton;

    // Keeps track of the current selected event
    private ScheduleBookingInfo selectedScheduleBookingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_recommend);

        // Get data sent from activity
        Intent newIntent = getIntent();
        this.title = newIntent.getStringExtra("title");
        this.selectedDuration = newIntent.getIntExtra("selected_duration", 0);
        this.selectedWhenIndex = newIntent.getIntExtra("selected_index", 0);
        this.selectedWhenTimestamp = newIntent.getIntExtra("selected_timestamp", 0);
        // The search starts at the requested time, and searchingTimestamp then moves forward as
        // results are found.
        this.searchingTimestamp = this.selectedWhenTimestamp;
        this.currentInvitees = newIntent.getParcelableArrayListExtra("current_invitees");

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.scheduleRecommendToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.ScheduleRecommend_toolbar);
        }

        this.user = APIAuthService.getAuthenticatedUser(this);
        // The user goes first in the contact list, followed by the invitees, and that list is sent
        // with the free/busy request so availability is computed for everyone together.
        ContactItem contactItem = new ContactItem();
        contactItem.type = ContactItemType.NO_RESULT;
        contactItem.firstname = this.user.firstname;
        contactItem.lastname = this.user.lastname;
        contactItem.emailAddress = this.user.email;
        contactItem.phoneNumber = this.user.phone;
        contactItem.imagePath = this.user.imagePath;
        contactItem.userId = this.user.userId;
        this.userContactList = new ArrayList<>();
        this.userContactList.add(contactItem);

        // Add the invitees to the contact list
        for(int i = 0; i < currentInvitees.size(); i++) {
            this.userContactList.add(currentInvitees.get(i));
        }

        this.apiBookingService = new APIBookingService(this);
        // The request is asynchronous, and the result arrives in the
        // apiBookingService_getFreeBusyCalendar callbacks below, so the views set up afterwards
        // exist before any result is shown.
        this.apiBookingService.getFreeBusyCalendar(null, PersistenceUtil.getSelectedVenueLocationId(this), this.userContactList, null,
                this.searchingTimestamp, 0, 0, 0, this);

        this.scheduleDetailList = (ListView) findViewById(R.id.itemsListView);
        this.recommendedScheduleList = new ArrayList<>();

        this.listView = (ListView) findViewById(R.id.itemsListView);

        this.footerView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.schedule_recommend_footer_view, null);

        // Added once here; UpdateScheduleListView removes it when the finished search yields
        // nothing.
        this.listView.addFooterView(footerView);

        //Get the empty state layout from the XML layout
        this.emptyStateLayout = (LinearLayout) findViewById(R.id.scheduleRecommendEmptyStateLayout);
        //Set empty state layout's title and icon based on the type of it
        ImageView emptyStateIcon = (ImageView) this.emptyStateLayout.findViewById(R.id.iconImageView);
        TextView emptyStateTitle = (TextView) this.emptyStateLayout.findViewById(R.id.titleTextView);
        emptyStateTitle.setText(R.string.ScheduleRecommend_empty_state_title);
        emptyStateIcon.setBackgroundResource(R.drawable.ic_clock);

        this.moreLayout = (LinearLayout) footerView.findViewById(R.id.scheduleRecommendMoreLayout);
        this.moreTimeButton = (Button) moreLayout.findViewById(R.id.scheduleRecommendMoreButton);

        this.moreTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising the cap lets the loop resume from the saved day index and search
                // position. Earlier entries stay and new ones are appended, so 3 shown items can
                // grow to at most 13.
                maxScheduleListSize = maxScheduleListSize + 10;
                searchEarliestAvailableTime();
            }
        });

        this.setTimeDetail = (TextView) findViewById(R.id.scheduleRecommendSetTimeDetail);
        // The summary uses the originally selected timestamp, not the advancing search position.
        this.setTimeDetail.setText(AppUtil.durationLongString(this, this.selectedDuration) + ", " + AppUtil.dateStringMMMD_YYYY(this, this.selectedWhenTimestamp));

        this.changeTime = (TextView) findViewById(R.id.scheduleRecommendChangeTime);
        this.changeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

       // Stays up until UpdateScheduleListView or the calendar failure handler hides it.
       showLoadingScreen(true);
    }

    // Populates the schedule list UI
    private void UpdateScheduleListView() {
        // Save data of scroll position
        listViewState = listView.onSaveInstanceState();

        // Clear data from previous adapters
        adapter = null;

        // Update the adapter
        adapter = new ScheduleRecommendationAdapter(this, this.recommendedScheduleList);
        // A new adapter is built over the whole list on each search, so new results appear
        // together with those already shown, and the saved scroll state below keeps the user's
        // place.
        adapter.setMorePadding();
        listView.setAdapter(adapter);
        listView.refreshDrawableState();
        listView.setEnabled(true);

        // Remove the current listener and set a new listener
        listView.setOnItemClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    if (adapter.getItem(position) instanceof ScheduleBookingInfo) {
                        // Disabling the list stops a second tap while member plans load; the
                        // failure handler and the next rebuild enable it again.
                        listView.setEnabled(false);

                        selectedScheduleBookingInfo = adapter.getItem(position);
                        // Workspaces are looked up in the stored calendar using the chosen entry's
                        // bestIndex, duration and dateMinute; freeBusyCalendar is always set here,
                        // because the list is only filled after the calendar arrives.
                        selectedScheduleBookingInfo.setAvailableWorkspace(freeBusyCalendar.availableWorkspaces(selectedScheduleBookingInfo.bestIndex, selectedScheduleBookingInfo.duration, selectedScheduleBookingInfo.dateMinute));
                        selectedScheduleBookingInfo.title = title;
                        selectedScheduleBookingInfo.removeUserFromList(user.userId);

                        // The confirmation screen opens only when this call succeeds, in
                        // apiBookingService_getMemberPlansSuccess.
                        apiBookingService.getMemberPlans(ScheduleRecommendationActivity.this);
                        showLoadingScreen(false);
                    }
                }
            }
        });
        // Load data from previous scroll position
        if (listViewState != null) {
            listView.onRestoreInstanceState(listViewState);
        }

        // Show the empty state and remove the footer when there are no recommendations
        if (this.recommendedScheduleList.size() == 0) {
            this.emptyStateLayout.setVisibility(View.VISIBLE);
            this.footerView.setVisibility(View.GONE);
            this.listView.removeFooterView(this.footerView);
        }

        hideLoadingScreen(false);
    }

    // Pushes next activity
    private void pushNextActivity(ArrayList<MemberPlan> plans) {
        // Open new activity
        // Present booking confirmation view
        Intent newActivity = new Intent(this, ScheduleConfirmationActivity.class);

        // The selected entry carries the workspaces, title and trimmed invitee list set in the
        // click handler.
        newActivity.putExtra("schedule_booking_info", this.selectedScheduleBookingInfo);
        newActivity.putParcelableArrayListExtra("member_plan", plans);
        startActivityForResult(newActivity, SCHEDULE_CONFIRMATION_ACTIVITY);

    }

    /**
     * Moves a search position forward by interval minutes, or to the next day when the slot plus
     * the step would pass closing time. Closing time comes from the venue's opening hours for the
     * weekday on which timestamp + duration + interval falls. When a wrap happens, the day index
     * also advances, unless the caller has just advanced it.
     */
    public int addToTimeStamp(int timestamp, int duration, int interval) {
        // convert minutes to seconds
        int minutes = interval * 60;

        int newTimeStamp = timestamp + minutes;

        int dayMinute = AppUtil.getDayMinutes(this, timestamp);
        int currentEndDay = AppUtil.getDayOfWeek(this, timestamp + duration * 60 + minutes);
        int closingAtDayMinutes = VenueLocation.getSelectedVenueLocation(this).operationHours.get(currentEndDay).closingAtDayMinutes;

        // Wrap to the next day when the slot plus the interval passes closing time. For example,
        // at 17:00 (1020 minutes) with duration 60, interval 30 and closing at 1080, 1110 > 1080.
        // The new value is timestamp + 1800 + 86400 - 61200, which is 00:30 the next day.
        if (dayMinute + duration + interval > closingAtDayMinutes) {
            //set to the next day
            newTimeStamp = newTimeStamp + (60 * 60 * 24) - (dayMinute * 60);

            // searchEarliestAvailableTime sets alreadyIncremented after it has moved
            // whenIndexIncrement itself, and this check stops a wrap on that same step from
            // skipping another day.
            if (!this.alreadyIncremented) {
                this.whenIndexIncrement++;
            }
        }

        this.alreadyIncremented = false;

        return newTimeStamp;
    }

    public void searchEarliestAvailableTime() {
        if (this.freeBusyCalendar != null) {
            // Stops once the day index passes the last day in the calendar, even if the cap was
            // not reached.
            while (this.whenIndexIncrement < this.freeBusyCalendar.dailyDataForUsers.size()) {
                ScheduleBookingInfo earliestInfo = this.freeBusyCalendar.earliestAvailable(this, this.selectedDuration, this.whenIndexIncrement, this.selectedWhenIndex - 1, true);

                // A hit continues the search from that slot's own timestamp. A miss moves the
                // search to the next day.
                if (earliestInfo != null) {
                    // Add new schedule info item
                    this.recommendedScheduleList.add(earliestInfo);

                    // Continue searching from the found time
                    this.searchingTimestamp = earliestInfo.timestamp;
                }
                else {
                    // Increase when index and check a new day
                    this.whenIndexIncrement++;

                    // Rebuilds the start of the target day from the fixed selected time. For
                    // example, with a selected time of 14:00 (840 day minutes) and
                    // whenIndexIncrement 1, the result is selected - 50400 + 86400, which is the
                    // start of the next day.
                    int currentDayMinutes = (AppUtil.getDayMinutes(this, this.selectedWhenTimestamp));
                    int nextDay = (60 * 60 * 24) * this.whenIndexIncrement;
                    this.searchingTimestamp = (this.selectedWhenTimestamp - (currentDayMinutes * 60)) + nextDay;
                    // Tells addToTimeStamp that the day index has already moved on this step.
                    this.alreadyIncremented = true;
                }

                // Every step adds the 30-minute interval, so a found slot is not returned again
                // and an empty day's search begins 30 minutes after its start.
                this.searchingTimestamp = addToTimeStamp(this.searchingTimestamp, this.selectedDuration, SCHEDULE_SEARCH_INTERVAL);
                // Keeps the calendar's own searchingTimestamp in step with this activity's search
                // position.
                this.freeBusyCalendar.searchingTimestamp = this.searchingTimestamp;

                if (this.recommendedScheduleList.size() > this.maxScheduleListSize) {
                    break;
                }
            }

            // Runs even when nothing was found, so the empty state and loading changes still
            // apply.
            this.UpdateScheduleListView();
        }
    }

    /////////////////////////
    // API Response Handlers
    /////////////////////////
    @Override
    public void apiBookingService_getFreeBusyCalendarSuccess(FreeBusyCalendar freeBusyCalendar) {
        // Kept for later "more" searches and for the workspace lookup on item click.
        this.freeBusyCalendar = freeBusyCalendar;

        this.searchEarliestAvailableTime();
    }

    @Override
    public void apiBookingService_getFreeBusyCalendarFailed(final int statusCode, final String errorType, final String errorMessage) {
        // The spinner from onCreate is hidden before the error dialog is built.
        hideLoadingScreen(false);

        ApiErrorDialogButton errorInviteCancel = new ApiErrorDialogButton(getString(R.string.activityRoomBookingConfirmation_errorInvite_cancel), new Runnable() {
            @Override
            public void run() {
                // Cancel only shows and then hides the loading screen; no new request is made.
                showLoadingScreen(true);
                hideLoadingScreen(false);
            }
        });

        ApiErrorDialogButton resendInviteError = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                // A retry sends the current searchingTimestamp, which equals the selected time on
                // the first failure because no search has run yet.
                apiBookingService.getFreeBusyCalendar(null, PersistenceUtil.getSelectedVenueLocationId(ScheduleRecommendationActivity.this), userContactList, null,
                        searchingTimestamp, 0, 0, 0, ScheduleRecommendationActivity.this);
            }
        });

        String errorDetails = getString(R.string.errorSchedulerGetAvailability);

        new ApiErrorDialogUtil(this, statusCode, errorType, errorMessage, errorDetails, null, errorInviteCancel, resendInviteError);
    }

    @Override
    public void apiBookingService_getMemberPlansSuccess(ArrayList<MemberPlan> plans) {
        hideLoadingScreen(false);

        // The plans are passed on unchanged together with the selected entry.
        this.pushNextActivity(plans);
    }

    @Override
    public void apiBookingService_getMemberPlansFailed(final int statusCode, final String errorType, final String errorMessage) {
        // Re-enabled so the user can tap a time again after the request fails.
        this.listView.setEnabled(true);
        hideLoadingScreen(false);

        ApiErrorDialogButton errorCancel = new ApiErrorDialogButton(getString(R.string.activityRoomBookingConfirmation_errorInvite_cancel), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                hideLoadingScreen(false);
            }
        });

        ApiErrorDialogButton resendError = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                // A retry repeats the plan request, and the same selectedScheduleBookingInfo is
                // still waiting for it.
                apiBookingService.getMemberPlans(ScheduleRecommendationActivity.this);
            }
        });

        String errorDetails = getString(R.string.errorPlanSelectionLoad);

        new ApiErrorDialogUtil(this, statusCode, errorType, errorMessage, errorDetails, null, errorCancel, resendError);
    }

    // Handles results returned when the schedule confirmation activity is finished
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code leads to recreate, which runs onCreate again with the same intent, so
        // the search state resets and the calendar is fetched again.
        if (requestCode == SCHEDULE_CONFIRMATION_ACTIVITY){
             recreate();
        }
    }


}
