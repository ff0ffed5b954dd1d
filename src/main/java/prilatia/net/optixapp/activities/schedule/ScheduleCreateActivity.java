/*
 * Collects the inputs for a new schedule (title, invitees, duration and day) and forwards them to
 * ScheduleRecommendationActivity. UpdateUseDetailListView rebuilds the options list from scratch
 * after every change, clamping the duration against the venue opening hours that
 * getRemainingDuration reads for the chosen day. Picker dialogs return through onReturnNumber and
 * the invitee search returns through onActivityResult; both update member fields and then rebuild
 * the list. selectedWhenIndex, dayofWeek and selectedDuration are shared state, so
 * calculateSelectedTime must run after the day index changes and before the remaining duration is
 * recomputed.
 */
package prilatia.net.optixapp.activities.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.adapters.MultiOptionItem;
import prilatia.net.optixapp.adapters.OptionItem;
import prilatia.net.optixapp.adapters.ScheduleOptionsAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.Dialogs.NumberPickerDialogFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class ScheduleCreateActivity extends GenericActivity implements NumberPickerDialogFragment.NumberPickerDialogInterface, ScheduleOptionsAdapter.ScheduleOptionEvents {

    /**
     * Day choices are encoded as an index: 0 is earliest available, 1 is today, and any n of 2 or
     * more is today plus n-1 days, as calculateSelectedTime and getWhenString both compute.
     */
    public static final int WHEN_EARLIEST_AVAILABLE = 0;
    /**
     * Marks dayofWeek as unset; otherwise it holds a Calendar.DAY_OF_WEEK value used as the key
     * into the venue's operationHours map.
     */
    public static final int DEFAULT_DAY_OF_WEEK = -1;
    public static final int WHEN_TODAY = 1;
    public static final int WHEN_OTHER_DATE = 2;
    /**
     * Step of the duration picker in minutes, so it offers 15, 30, 45 and so on up to the
     * remaining open time.
     */
    public static final int DURATION_INTERVAL = 15;
    public static final int DEFAULT_DURATION = 60;
    // Constants
    public static final int DURATION_NUMBER_PICKER_FRAGMENT = 1;
    /**
     * Request codes handed to the number picker and compared again in onReturnNumber to tell which
     * picker answered.
     */
    public static final int WHEN_NUMBER_PICKER_FRAGMENT = 2;
    /**
     * Lower bound in pixels when shrinking the title, compared against Paint.getTextSize, which is
     * also in pixels.
     */
    public static final int MINIMUM_TEXT_SIZE = 80;
    private static final int INVITEES_REQUEST_CODE = 2002;
    // Other
    private int currentFragment = 0;
    private TextInputWithHelperLabelLayout scheduleEditTitleLayout;
    private TextInputEditText scheduleEditTitle;
    private ArrayList<ContactItem> currentInvitees;
    // Member variable
    private Button nextButton;
    private ListView listView;
    private ScheduleOptionsAdapter adapter;
    /**
     * Scroll state saved before each adapter rebuild and restored afterwards, so the list keeps
     * its position.
     */
    private Parcelable listViewState;
    /**
     * Chosen moment in seconds since the epoch, truncated to int; 0 when the day index is
     * negative.
     */
    private int selectedWhenTimestamp;
    private APIBookingService apiBookingService;
    /**
     * Title text size in pixels captured in onCreate; setFitTextSize never grows the title past
     * it.
     */
    private float originalTextSize = 0;
    /**
     * Minutes; -1 marks that the venue is closed for the chosen day.
     */
    private int selectedDuration = DEFAULT_DURATION;
    private MultiOptionItem inviteeOptionItem;
    private OptionItem durationOptionItem;
    private OptionItem whenOptionItem;
    private int selectedWhenIndex = WHEN_EARLIEST_AVAILABLE;
    private int dayofWeek = DEFAULT_DAY_OF_WEEK;

    /**
     * Only the booking specification id is passed, under the extra key defined by
     * RoomListingActivity.
     */
    public static Intent getStartingIntent(Context context, int specificationId) {
        Intent it = new Intent(context, ScheduleCreateActivity.class);
        it.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), specificationId);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_create);

        getIntent();

        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.scheduleCreateToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            toolbar.setTitle(R.string.ScheduleCreate_toolbar);
        }
        apiBookingService = new APIBookingService(this);

        // References
        scheduleEditTitleLayout = findViewById(R.id.scheduleCreateEditTextLayout);
        scheduleEditTitle = findViewById(R.id.scheduleCreateEditText);
        scheduleEditTitle.setText("");
        scheduleEditTitle.setGravity(Gravity.BOTTOM);
        // Every edit rescales the title so it keeps fitting the field.
        scheduleEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String newString = s.toString();
                setFitTextSize(newString);
            }
        });
        // Read after the text is cleared but before any rescaling, so it is the layout's own size
        // and becomes the ceiling for growth.
        originalTextSize = scheduleEditTitle.getTextSize();

        // Invitees
        currentInvitees = new ArrayList<>();

        nextButton = findViewById(R.id.scheduleCreateNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushNextActivity();
            }
        });

        // Set up the ListView
        listView =  (ListView) findViewById(R.id.itemsListView);

        getRemainingDuration();

        UpdateUseDetailListView();
    }

    /**
     * Installs an adapter with no items, which empties the list.
     */
    private void RefreshListView() {
        ArrayList<Object> items = new ArrayList<>();

        adapter = null;
        adapter = new ScheduleOptionsAdapter(this, items);

        // Bind the adapter to the ListView
        listView.setAdapter(adapter);
        listView.refreshDrawableState();
    }

    /**
     * Rebuilds all three rows and a fresh adapter instead of updating items in place, so it must
     * run after any change to invitees, duration or day.
     */
    private void UpdateUseDetailListView() {

        listViewState = listView.onSaveInstanceState();

        ArrayList<Object> items = new ArrayList<>();

        // A duration of -1 left over from a closed day, or one longer than the new remaining time,
        // falls back to 60; if the venue is now closed (remaining below 0), the duration becomes
        // -1 instead. For example, remaining 300 with -1 selected gives 60, while remaining -1
        // gives -1.
        if (selectedDuration > getRemainingDuration() || selectedDuration == -1) {
            selectedDuration = DEFAULT_DURATION;
        }

        if (getRemainingDuration() < 0) {
            selectedDuration = -1;
        }

        // Row order is fixed: invitees, duration, then when.
        inviteeOptionItem = new MultiOptionItem(getString(R.string.ScheduleCreate_addInvitees), currentInvitees, R.drawable.ic_invitees, 0);
        items.add(inviteeOptionItem);

        durationOptionItem = new OptionItem(getString(R.string.ScheduleCreate_duration), AppUtil.durationLongStringOneDigit(this, selectedDuration), R.drawable.ic_time);
        items.add(durationOptionItem);

        whenOptionItem = new OptionItem(getString(R.string.ScheduleCreate_when), getWhenString(this, selectedWhenIndex), R.drawable.ic_calendar);
        items.add(whenOptionItem);

        adapter = null;
        adapter = new ScheduleOptionsAdapter(this, items);
        // Bind the adapter to the ListView
        listView.setAdapter(adapter);
        listView.refreshDrawableState();
        listView.setOnItemClickListener(null);
        // Rows are told apart by comparing their title with the localized strings, so the titles
        // used here and the string resources must change together.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                removeEditTextFocus();
                if (adapter != null) {
                    Object _item = adapter.getItem(position);

                    if (_item instanceof OptionItem) {
                        String title = ((OptionItem) adapter.getItem(position)).getTitle();
                        if (title.equals(getString(R.string.ScheduleCreate_duration))) {
                            createNumberPickerDialog( getString(R.string.ScheduleCreate_duration),((OptionItem) adapter.getItem(position)).subtitle, DURATION_NUMBER_PICKER_FRAGMENT);
                        } else if (title.equals(getString(R.string.ScheduleCreate_when))) {
                            createNumberPickerDialog( getString(R.string.ScheduleCreate_when),((OptionItem) adapter.getItem(position)).subtitle, WHEN_NUMBER_PICKER_FRAGMENT);
                        }
                    } else if (_item instanceof MultiOptionItem) {
                    }
                }
            }
        }
        );

        if (listViewState != null) {
            listView.onRestoreInstanceState(listViewState);
        }
    }

    /**
     * Any dialog already shown under the tag "dialog" is removed in the same transaction, and the
     * transaction goes on the back stack so Back dismisses the picker.
     */
    private void createNumberPickerDialog(String title, String defaultValue, int requestCode) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ArrayList<Integer> values = new ArrayList<>();
        // Duration values are multiples of DURATION_INTERVAL from the shortest workspace minimum
        // up to the remaining time. For example, remaining 70 and minimum 30 give 30, 45 and 60. A
        // closed venue gives the single value -1, and a remaining time below the minimum gives an
        // empty list.
        if (title.equals(getString(R.string.ScheduleCreate_duration))) {
            if (getRemainingDuration() < 0) {
                values.add(-1);
            } else {
                int i =0;
                // Terminates once duration passes the remaining time, which is recomputed on each
                // check.
                while (true) {
                    i++;
                    int duration = i * DURATION_INTERVAL;
                    if (duration <= getRemainingDuration()) {
                        if (duration >= getShortestMinTime()) {
                            values.add(duration);
                        }
                    } else {
                        break;
                    }

                }
            }
        } else if (title.equals(getString(R.string.ScheduleCreate_when))) {
            // The when picker offers indices 0 to 59: earliest, today and the next 58 days.
            for (int i = 0; i < 60; i++) {
                values.add(i);
            }
        }

        // Create and show the dialog.
        int defaultIndex = 0;
        for (int i = 0; i < values.size(); i++) {
            if (title.equals(getString(R.string.ScheduleCreate_duration))) {
                if (values.get(i).intValue() == selectedDuration) {
                    defaultIndex = i;
                    break;
                }

            } else if (title.equals(getString(R.string.ScheduleCreate_when))) {
                if (values.get(i).intValue() == selectedWhenIndex) {
                    defaultIndex = i;
                    break;
                }
            }
        }

        NumberPickerDialogFragment newFragment = NumberPickerDialogFragment.newInstance(title, values, defaultIndex, requestCode);

        newFragment.show(ft, "dialog");
    }

    public void setFitTextSize(String str) {
        // Measures on a copy of the view's Paint, so trial sizes don't touch the field until the
        // final setTextSize.
        Paint paint = new Paint(scheduleEditTitle.getPaint());
        // Scale the text size so the title fits the available width.

        float textWidth = paint.measureText(str);
        // Margins of 30 and then 20 pixels leave a buffer: text counts as too wide when its
        // single-line width divided by maxLines exceeds the width minus 50. With a width of 530,
        // maxLines 2 and a 1000-pixel string, 500 exceeds 480, so the text shrinks.
        float availableWidth = scheduleEditTitle.getWidth() - 30;

        float lines = (float) scheduleEditTitle.getMaxLines();

        // multi-line
        if (textWidth / lines > availableWidth - 20) {
            //too big
            while ((availableWidth > 0) && (textWidth / lines > availableWidth - 20)) {

                if ((paint.getTextSize() <= MINIMUM_TEXT_SIZE)) {
                    break;
                }
                paint.setTextSize(paint.getTextSize() - 1);

                textWidth = paint.measureText(str);
                if (textWidth < availableWidth) {
                    break;
                }
            }
        } else if (textWidth / lines < availableWidth - 20) {
            // too small

            while ((availableWidth > 0) && (textWidth / lines < availableWidth - 20)) {
                if (paint.getTextSize() >= originalTextSize) {
                    break;
                }
                paint.setTextSize(paint.getTextSize() + 1);

                textWidth = paint.measureText(str);

                if (textWidth >= availableWidth - 20) {
                    break;
                }
            }
        }
        // Pixel units match Paint.getTextSize, so the size carries over without conversion.
        scheduleEditTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
    }

    /**
     * Turning focusability off clears the current focus; turning it back on lets the user tap into
     * the field again.
     */
    public void removeEditTextFocus() {
        scheduleEditTitle.setFocusableInTouchMode(false);
        scheduleEditTitle.setFocusable(false);
        scheduleEditTitle.setFocusableInTouchMode(true);
        scheduleEditTitle.setFocusable(true);
    }

    /**
     * Passes the current selection so the search screen opens with it checked, and excludes the
     * signed-in user, built as a contact from the authenticated user's name and email.
     */
    public void onClick_addInvitees() {
        removeEditTextFocus();
        Intent intent = new Intent(this, SearchInviteesActivity.class);

        // Current selection
        intent.putExtra("SELECTED_CONTACTS", currentInvitees.toArray(new ContactItem[currentInvitees.size()]));

        // Exclude Contacts
        ArrayList<ContactItem> exitingInviteeList = new ArrayList<>();
        User user = APIAuthService.getAuthenticatedUser(this);
        ContactItem contactItem = new ContactItem();
        contactItem.type = ContactItemType.PRILATIA_CONTACTS;
        contactItem.firstname = user.firstname;
        contactItem.lastname = user.lastname;
        contactItem.emailAddress = user.email;

        exitingInviteeList.add(contactItem);

        intent.putExtra("EXCLUDE_CONTACTS", exitingInviteeList.toArray(new ContactItem[exitingInviteeList.size()]));

        startActivityForResult(intent, INVITEES_REQUEST_CODE);

    }

    /**
     * Recomputes the timestamp first, so earliest and today reflect the moment of the tap rather
     * than the last picker change.
     */
    private void pushNextActivity() {
        calculateSelectedTime();
        Intent intent = new Intent(this, ScheduleRecommendationActivity.class);
        intent.putExtra("title", scheduleEditTitle.getText().toString());
        intent.putParcelableArrayListExtra("current_invitees", currentInvitees);
        intent.putExtra("selected_timestamp", this.selectedWhenTimestamp);
        intent.putExtra("selected_index", this.selectedWhenIndex);
        intent.putExtra("selected_duration", this.selectedDuration);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INVITEES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                FlexboxLayout layout = findViewById(R.id.invitees_flexbox);

                // The returned array replaces the selection entirely, and the invitee chips in the
                // flexbox are cleared.
                List linput = Arrays.asList(data.getParcelableArrayExtra("SELECTED_CONTACTS"));

                layout.removeAllViews();
                layout.refreshDrawableState();

                currentInvitees.clear();

                // Reversing and then inserting each item at the front restores the original order:
                // A, B, C becomes C, B, A, then is pushed back as A, B, C.
                Collections.reverse(linput);
                for (Object o : linput) {
                    ContactItem invitee = (ContactItem) o;

                    currentInvitees.add(0, invitee);
                }
                UpdateUseDetailListView();
            }
        }
    }

    /**
     * Returns the minutes available for the chosen day, or -1 when that day is closed. For today
     * it is the closing minute minus the current minute of the day: closing at 1080 when it is 960
     * gives 120, and the result turns negative after closing. For a later day it is the closing
     * minute counted from midnight. With no day chosen it is the latest closing minute of any day
     * in the map.
     */
    public int getRemainingDuration() {
        int durationMinutes = 0;
        if (selectedWhenIndex ==  WHEN_TODAY) {
            Calendar cal = AppUtil.getCalendarInstance(getApplicationContext());
            // Side effect: stores today's day of week in dayofWeek.
            dayofWeek = cal.get(Calendar.DAY_OF_WEEK);
            int slotMinutes = AppUtil.getDayMinutes(this, AppUtil.getCurrentTimeInterval());
            OperationHour operationHour = VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayofWeek);
            if (operationHour.isClosed) {
                durationMinutes = -1;
            } else {
                durationMinutes = operationHour.closingAtDayMinutes - slotMinutes;
            }
        } else if (dayofWeek != DEFAULT_DAY_OF_WEEK) {
            if (VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayofWeek).isClosed) {
                durationMinutes = -1;
            } else {
                durationMinutes = VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayofWeek).closingAtDayMinutes;
            }
        } else {
            // no day chosen: use the latest venue close time.
            int closedTime = 0;
            // Closed days are not skipped here; only closingAtDayMinutes is compared.
            for (Map.Entry<Integer, OperationHour> entry : VenueLocation.getSelectedVenueLocation(this).operationHours.entrySet()) {
                if (entry.getValue().closingAtDayMinutes > closedTime) {
                    closedTime = entry.getValue().closingAtDayMinutes;
                }
            }
            durationMinutes = closedTime;
        }


        return durationMinutes;
    }

    /**
     * Smallest minimumBooking across the static APIVenueService.workspaces list, or 0 when the
     * list is empty, so no duration is filtered out.
     */
    public int getShortestMinTime() {
        int shortMin = Integer.MAX_VALUE;
        for (Workspace w : APIVenueService.workspaces) {
            if (shortMin > w.minimumBooking) {
                shortMin = w.minimumBooking;
            }
        }
        if (shortMin == Integer.MAX_VALUE) {
            shortMin = 0;
        }

        return shortMin;
    }

    /**
     * Adapter callback for the invitee row; opens the same search as onClick_addInvitees.
     */
    @Override
    public void MultiOptionItemClicked() {
        onClick_addInvitees();
    }

    // NumberPickerDialogFragment Call back
    @Override
    public void onReturnNumber(NumberPickerDialogFragment numberPickerDialog, int selectedNumber, int selectedIndex, int requestCode) {
        // For the duration picker, selectedNumber is minutes; for the when picker it is the day
        // index, because those values equal their positions.
        if (requestCode == DURATION_NUMBER_PICKER_FRAGMENT) {
            currentFragment = DURATION_NUMBER_PICKER_FRAGMENT;
            selectedDuration = selectedNumber;
            UpdateUseDetailListView();
        } else if (requestCode == WHEN_NUMBER_PICKER_FRAGMENT) {
            currentFragment = WHEN_NUMBER_PICKER_FRAGMENT;
            selectedWhenIndex = selectedNumber;
            // calculateSelectedTime must run before the list rebuild, because the rebuild's
            // remaining-duration clamp reads dayofWeek.
            calculateSelectedTime();
            UpdateUseDetailListView();
        }
    }

    public void calculateSelectedTime() {

        // Indices 0 and 1 keep the current time; index 2 and above moves to midnight of today plus
        // index-1 days, so index 3 gives midnight two days ahead.
        if (selectedWhenIndex >= 0) {

            Calendar cal = AppUtil.getCalendarInstance(getApplicationContext());

            if (selectedWhenIndex > 1) {
                // HOUR and HOUR_OF_DAY are both zeroed; milliseconds stay unchanged and are
                // dropped by the division by 1000.
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.add(Calendar.DAY_OF_MONTH, (selectedWhenIndex - 1));
            }
            // Earliest available has no fixed day, so dayofWeek is reset to -1 and
            // getRemainingDuration falls back to the latest closing time.
            dayofWeek = selectedWhenIndex == WHEN_EARLIEST_AVAILABLE ? DEFAULT_DAY_OF_WEEK : cal.get(Calendar.DAY_OF_WEEK);
            selectedWhenTimestamp = (int) (cal.getTimeInMillis() / 1000L);
        } else {

            dayofWeek = DEFAULT_DAY_OF_WEEK;
            selectedWhenTimestamp = 0;
        }
    }

    // Static Methods

    public static String getWhenString(Context context, int index) {
        // Negative indices return an empty string.
        String retStr = "";
        if (index == WHEN_EARLIEST_AVAILABLE) {
            retStr = "Earliest available";
        } else if (index == WHEN_TODAY) {
            retStr = "Today";
        } else if (index >= WHEN_OTHER_DATE) {
            Calendar cal = AppUtil.getCalendarInstance(context);
            // Adds the same index-1 days as calculateSelectedTime, so the label matches the
            // timestamp sent onward.
            cal.add(Calendar.DAY_OF_MONTH, (index - 1));
            retStr = AppUtil.dateStringDDDDMMMMDD(context, (int) (cal.getTimeInMillis() / 1000L));
        }
        return retStr;
    }

}
