/*
 * Shows the confirmation screen for scheduling a room booking: a swipeable pager of available
 * workspaces, editable title, notes and invitee rows, a cost section and a confirm button.
 * onCreate injects the repositories, builds a ScheduleConfirmationViewModel, attaches itself as
 * its view, and calls initState with the launching intent and then getSpaceAvailability before any
 * view is built. The view model reaches back through the ScheduleConfirmationLifeCycle.View
 * methods (setBookingCost, enableConfirmButton, onBookingCreated, showRefreshing, showError).
 * Swipes settle through a short timer before validateBestPlan runs, while invitee and plan picks
 * return through onActivityResult and title and notes through onReturnText. When the loading
 * animation ends, the screen opens home and then either the confirmed booking or the booking list.
 */
package prilatia.net.optixapp.activities.schedule;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;
import prilatia.net.optixapp.adapters.ScheduleConfirmationRoomListAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapterWithIcon;
import prilatia.net.optixapp.bookings.adapter.BookingCostCell;
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class ScheduleConfirmationActivity extends GenericActivity implements TextInputDialogFragment.TextInputDialogInterface, ScheduleConfirmationLifeCycle.View {

    /**
     * A CountDownTimer used as a debounce: onTick does nothing, and onFinish asks the view model
     * to validateBestPlan for the selected workspace. onCreate starts it with 700 ms total and 100
     * ms ticks, and the pager restarts it each time scrolling goes idle, so only the last settle
     * within 700 ms leads to a validation.
     */
    public class SelectedRoomCounter extends CountDownTimer {

        public SelectedRoomCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) { }
        @Override public void onFinish() {
            // Skips validation when the selected position is outside the workspace list; for
            // example, an empty list has size 0, which is <= position 0. checkIfRoomExists handles
            // the empty case with a dialog.
            if (viewModel.getScheduleBookingInfo().getAvailableWorkspace().size() <= viewModel.getSelectedWorkspacePosition()) {
                return;
            }

            viewModel.validateBestPlan();
        }
    }

    // unique request codes
    public static final int INVITEES_REQUEST_CODE = 2002;
    /**
     * Passed as the request code to PlanSelectionActivity.start and matched against requestCode in
     * onActivityResult.
     */
    public static final int PLAN_SELECTION_RESULT_CODE = 2003;

    // intent extra records
    public static final String PLAN_SELECTION = "plan_selection";
    public static final String BOOKING_COST = "booking_cost";

    // dependency injection
    @Inject PrilatiaApplication app;
    /**
     * Filled by the inject call in onCreate, which must run before these are handed to the view
     * model constructor.
     */
    @Inject BookingsRepository bookingsRepository;
    @Inject VenueRepository venueRepository;
    @Inject TeamRepository teamRepository;
    @Inject PlansRepository plansRepository;

    // view model
    ScheduleConfirmationLifeCycle.ViewModel viewModel;

    // views
    private Button confirmButton;
    /**
     * Takes the confirm button's place while enableConfirmButton(false, true) is in effect.
     */
    ProgressBar progressBar;

    /**
     * Created and first started in onCreate; cancelled and restarted on every idle pager state.
     */
    private SelectedRoomCounter counter;
    private ViewPager viewPager;
    private ScheduleConfirmationRoomListAdapter roomListingListadapter;
    private ContactViewFactory contactViewFactory;
    /**
     * Null until onBookingCreated runs; loadingScreenAnimationCompleted uses it to choose between
     * showing this booking and showing the booking list.
     */
    private BookingInfo confirmedBookingInfo;

    private ScrollView scrollView;

    /**
     * Passed to createRoomBooking. It only changes through the switch listener, which
     * setupSkypeBusinessRow wires up and then checks, so it becomes true whenever that row is
     * shown.
     */
    private boolean createSkypeMeeting = false;

    // Booking detail
    private LinearLayout timeTextViewLayout;
    private TextView timeTextView;
    private TextView subTimeTextView;
    private ImageView timeIconView;

    private LinearLayout titleTextViewLayout;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ImageView titleIconView;

    private RelativeLayout inviteeLayout;
    private TextView inviteeTextView;
    private ImageView inviteeIconView;
    private FlexboxLayout inviteeFlexLayout;

    private LinearLayout notesTextViewLayout;
    private TextView notesTextView;
    private TextView subNotesTextView;
    private ImageView notesIconView;

    private BookingCostAdapterWithIcon bookingCostAdapter;
    private ListView bookingCostListView;

    /**
     * The order of steps matters. Injection comes before the view model is built, and initState
     * comes before setMainLayout because the pager adapter reads the available workspace list.
     * setMainLayout must run before setBookingCost and UpdateUseDetailListView, which write into
     * the views it looks up.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_confirmation);

        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new ScheduleConfirmationViewModel(
                app,
                bookingsRepository,
                venueRepository,
                teamRepository,
                plansRepository);

        // Attached before initState so that any callback made during the first view model calls
        // reaches this activity. onResume attaches again, so on first start this runs twice before
        // the first detach.
        viewModel.onViewAttached(this);
        viewModel.initState(getIntent());
        viewModel.getSpaceAvailability();

        Toolbar toolbar = findViewById(R.id.scheduleConfirmationToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.ScheduleConfirmation_toolbar);
        }
        setMainLayout();
        contactViewFactory = new ContactViewFactory(this);
        // This first run validates the best plan for the initial page, position 0, about 700 ms
        // after the views exist.
        counter = new SelectedRoomCounter(700, 100);
        counter.start();
        setBookingCost();
        UpdateUseDetailListView();
        scrollToPosition(0);
        checkIfRoomExists();
    }

    /**
     * Posts the scroll to the view's message queue so it runs after pending layout.
     * UpdateUseDetailListView relies on this to restore its saved offset after it changes row
     * contents.
     */
    public void scrollToPosition(final int y) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, y);
            }
        });
    }

    public void setMainLayout() {
        confirmButton = findViewById(R.id.scheduleConfirmationNextButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onClick_confirmButton();
            }
        });
        progressBar = findViewById(R.id.completion_progress_bar);

        viewPager = findViewById(R.id.scheduleConfirmation_viewpager);
        // Built from the view model's available workspace list, so initState must already have
        // run.
        roomListingListadapter = new ScheduleConfirmationRoomListAdapter(this, viewModel.getScheduleBookingInfo().getAvailableWorkspace());

        scrollView = findViewById(R.id.scheduleConfirmation_scrollview);
        bookingCostListView = findViewById(R.id.scheduleConfirmation_cost_list_view);
        // Only hides the surrounding section; setBookingCost still fills and shows the list view
        // itself.
        if (BookingCostUtil.hideBookingCostAdapter(this)) {
            findViewById(R.id.scheduleConfirmation_cost_section_layout).setVisibility(View.GONE);
        }

        // Booking detail
        titleTextViewLayout = findViewById(R.id.scheduleConfirmation_title_row);
        titleTextView = titleTextViewLayout.findViewById(R.id.titleTextView);
        subTitleTextView = titleTextViewLayout.findViewById(R.id.subtitleTextView);
        titleIconView = titleTextViewLayout.findViewById(R.id.iconImageView);
        titleTextViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_bookingTitle();
            }
        });

        timeTextViewLayout = findViewById(R.id.scheduleConfirmation_datetime_row);
        timeTextView = timeTextViewLayout.findViewById(R.id.titleTextView);
        subTimeTextView = timeTextViewLayout.findViewById(R.id.subtitleTextView);
        timeIconView = timeTextViewLayout.findViewById(R.id.iconImageView);
        // Tapping the date and time row behaves like the back button and leaves this screen.
        timeTextViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The invitee row's click listener is set in UpdateUseDetailListView rather than here.
        inviteeLayout = findViewById(R.id.scheduleConfirmation_invitee_row);
        inviteeTextView = inviteeLayout.findViewById(R.id.add_invitees_text);
        inviteeIconView = inviteeLayout.findViewById(R.id.invitees_icon);
        inviteeFlexLayout = inviteeLayout.findViewById(R.id.invitees_flexbox);


        notesTextViewLayout = findViewById(R.id.scheduleConfirmation_notes_row);
        notesTextView = notesTextViewLayout.findViewById(R.id.titleTextView);
        subNotesTextView = notesTextViewLayout.findViewById(R.id.subtitleTextView);
        notesIconView = notesTextViewLayout.findViewById(R.id.iconImageView);
        notesTextViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_bookingNotes();
            }
        });

        setupSkypeBusinessRow();

        // Starts with the button disabled and the progress bar showing, and stays that way until
        // enableConfirmButton(true, ...) is called.
        enableConfirmButton(false, true);

        viewPager.setAdapter(roomListingListadapter);
        viewPager.setClipToPadding(false);
        // Turning clipToPadding off with 40 dp side padding lets neighbouring pages show at the
        // edges, with a 16 dp gap between pages.
        viewPager.setPadding(AppUtil.dpToPixel(40), 0, AppUtil.dpToPixel(40), 0);
        // Sets a margin of 16dp
        viewPager.setPageMargin(AppUtil.dpToPixel(16));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Disables confirm and records the new position right away; the plan check itself
            // waits until scrolling goes idle.
            public void onPageSelected(int i) {
                enableConfirmButton(false, true);
                viewModel.setSelectedWorkspacePosition(i);

            }

            // On idle, drops any payment method the user picked and restarts the timer. Cancelling
            // before start folds quick successive settles into one validateBestPlan call after 700
            // ms.
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (viewModel.getSelectedBookingPaymentMethod() != null) {
                        viewModel.setSelectedBookingPaymentMethod(null);
                    }
                    counter.cancel();
                    counter.start();
                }
            }

        });
        LinearLayout headLayout = findViewById(R.id.scheduleConfirmation_detail_section_header);
        headLayout.findViewById(R.id.sectionTopBorder).setVisibility(View.GONE);
        // This local variable shadows the titleTextView field, so the reassignment below does not
        // touch the booking title row.
        TextView titleTextView = headLayout.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.ScheduleConfirmation_header_detail_title);
        titleTextView = findViewById(R.id.scheduleConfirmation_title_layout).findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.ScheduleConfirmation_header_title));
    }

    /**
     * Pairs with onViewDetached in onPause, so the view model holds this view only while it is in
     * the foreground.
     */
    @Override protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    /**
     * Shows the cost list when the total is above 0 or the member has any plans. With a total of 0
     * and no plans, the adapter is cleared and the list hidden. In the visible branch the selected
     * payment method must be non-null, since getPlan and getInvoiceType are called on it. The
     * total row is refreshed in both cases.
     */
    @Override
    public void setBookingCost() {
        if (viewModel.getBookingInfo().total > 0 || viewModel.getMemberPlans().size() > 0) {
            bookingCostAdapter = new BookingCostAdapterWithIcon(this, viewModel.getBookingInfo(), viewModel.getSelectedBookingPaymentMethod().getPlan(), viewModel.getSelectedBookingPaymentMethod().getInvoiceType());
            bookingCostAdapter.setMorePadding();
            bookingCostListView.setAdapter(bookingCostAdapter);
            bookingCostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping any cost row opens plan selection.
                    planSelectionButtonClicked();
                }
            });
            bookingCostListView.setVisibility(View.VISIBLE);
        } else {
            bookingCostListView.setAdapter(null);
            bookingCostListView.setVisibility(View.GONE);
        }
        setupPaymentTotalRow(viewModel.getBookingInfo());
    }

    /**
     * Rebuilds the title, date, invitee and notes rows from the schedule booking info. It saves
     * the scroll offset first and restores it at the end, so the page does not jump while rows
     * change height.
     */
    private void UpdateUseDetailListView() {
        int scrollY = scrollView.getScrollY();

        titleTextView.setText(R.string.ScheduleConfirmation_title);
        // Null and "" both count as no title and show the placeholder subtitle.
        if(viewModel.getScheduleBookingInfo().title == null || viewModel.getScheduleBookingInfo().title.equals("")) {
            subTitleTextView.setText(R.string.ScheduleConfirmation_title_subtitle);
        }
        else {
            subTitleTextView.setText(viewModel.getScheduleBookingInfo().title);
        }
        titleIconView.setBackgroundResource(R.drawable.ic_title);

        // Labels the date "Today", "Tomorrow" when daysSinceToday is 1, or a formatted date when
        // it is above 1. No branch matches a negative day count, so the label keeps its previous
        // text in that case.
        if (AppUtil.isToday(this, viewModel.getScheduleBookingInfo().timestamp)) {
            timeTextView.setText("Today");
        } else if (AppUtil.daysSinceToday(this, viewModel.getScheduleBookingInfo().timestamp) == 1) {
            timeTextView.setText("Tomorrow");
        } else if (AppUtil.daysSinceToday(this, viewModel.getScheduleBookingInfo().timestamp) > 1){
            timeTextView.setText(AppUtil.dateStringDDDDMMMMDD(this, viewModel.getScheduleBookingInfo().timestamp));
        }
        // The end time is dateMinute plus duration; for example, 540 and 60 give 600, and both
        // values are passed to timeString.
        subTimeTextView.setText(AppUtil.timeString(this, viewModel.getScheduleBookingInfo().dateMinute) + " - " + AppUtil.timeString(this, viewModel.getScheduleBookingInfo().dateMinute + viewModel.getScheduleBookingInfo().duration));
        timeIconView.setBackgroundResource(R.drawable.ic_clock);

        inviteeIconView.setBackgroundResource(R.drawable.ic_invitees);
        // When attendingInvitees is null, the flexbox is left untouched. Otherwise it is cleared
        // and refilled with one disabled chip per non-null contact.
        if(viewModel.getScheduleBookingInfo().attendingInvitees != null) {
            inviteeFlexLayout.refreshDrawableState();
            inviteeFlexLayout.removeAllViews();
            inviteeFlexLayout.refreshDrawableState();
            for (ContactItem contact : viewModel.getScheduleBookingInfo().attendingInvitees) {
                if(contact != null) {
                    View contactView = contactViewFactory.createView(contact);
                    contactView.setEnabled(false);
                    inviteeFlexLayout.addView(contactView);
                }
            }
            // With no invitees, the prompt text view is added back so the row is not blank after
            // removeAllViews.
            if(viewModel.getScheduleBookingInfo().attendingInvitees.size() == 0) {
                if(inviteeTextView != null) {
                    inviteeFlexLayout.addView(inviteeTextView);
                }
            }
        }
        // Set again on every refresh; each call replaces the previous listener.
        inviteeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_addInvitees();
            }
        });

        notesTextView.setText(R.string.ScheduleConfirmation_notes);
        notesIconView.setBackgroundResource(R.drawable.ic_notes);
        if(viewModel.getScheduleBookingInfo().notes == null || viewModel.getScheduleBookingInfo().notes.equals("")) {
            subNotesTextView.setText(R.string.ScheduleConfirmation_notes_subtitle);
        }
        else {
            subNotesTextView.setText(viewModel.getScheduleBookingInfo().notes);
        }

        scrollToPosition(scrollY);
    }

    private void setupSkypeBusinessRow() {
        // The row stays hidden unless a venue is loaded and it has skypeBusiness set.
        if (APIVenueService.venue == null || !APIVenueService.venue.skypeBusiness) {
            return;
        }

        View includeLayout = findViewById(R.id.booking_confirmation_skype_meeting_switch);
        includeLayout.setVisibility(View.VISIBLE);

        ((ImageView)includeLayout.findViewById(R.id.mainImageView)).setBackgroundResource(R.drawable.asset_skype);
        ((ImageView)includeLayout.findViewById(R.id.mainImageView)).setColorFilter(null);
        ((TextView)includeLayout.findViewById(R.id.titleTextView)).setText(getString(R.string.activityRoomBookingConfirmation_skype_meeting_subtitle));

        // The listener is attached before setChecked(true), so that call fires it and sets
        // createSkypeMeeting to true.
        SwitchCompat switchButton = includeLayout.findViewById(R.id.switchButton);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                createSkypeMeeting = isChecked;
            }
        });
        ((SwitchCompat)includeLayout.findViewById(R.id.switchButton)).setChecked(true);
    }

    private void setupPaymentTotalRow(BookingCost cost) {
        View includeLayout = findViewById(R.id.booking_payment_total_layout);

        // When BookingCostCell.showTotalRow says no, the row is hidden. Otherwise it shows
        // cost.total formatted with the venue's currency symbol, which requires
        // APIVenueService.venue to be non-null.
        if (!BookingCostCell.showTotalRow(this, cost))
        {
            includeLayout.setVisibility(View.GONE);
            return;
        }

        includeLayout.setVisibility(View.VISIBLE);

        TextView textView = ((TextView)includeLayout.findViewById(R.id.paymentTotalTextView));
        textView.setText(AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, cost.total));
    }

    /**
     * Removes any fragment already tagged "dialog" in the same transaction, then shows the input
     * dialog on the back stack. Tag 0 sends the entered text to the title branch of onReturnText.
     */
    private void onClick_bookingTitle(){
        FragmentTransaction fragMan = getFragmentManager().beginTransaction();
        Fragment fragmentThing = getFragmentManager().findFragmentByTag("dialog");
        if (fragmentThing != null) {
            fragMan.remove(fragmentThing);
        }
        fragMan.addToBackStack(null);

        TextInputDialogFragment dial = TextInputDialogFragment.newInstance("Add a title", "", viewModel.getScheduleBookingInfo().title, 0, InputType.TYPE_CLASS_TEXT, false, false, false);
        dial.show(fragMan, "dialog");
    }

    /**
     * Same dialog flow as the title; tag 1 sends the text to the notes branch of onReturnText.
     */
    private void onClick_bookingNotes(){
        FragmentTransaction fragMan = getFragmentManager().beginTransaction();
        Fragment fragmentThing = getFragmentManager().findFragmentByTag("dialog");
        if (fragmentThing != null) {
            fragMan.remove(fragmentThing);
        }
        fragMan.addToBackStack(null);

        TextInputDialogFragment dial = TextInputDialogFragment.newInstance("Add meeting notes", "", viewModel.getScheduleBookingInfo().notes, 1, InputType.TYPE_CLASS_TEXT, false, false, false);
        dial.show(fragMan, "dialog");
    }

    /**
     * Sends the current invitees as the preselected contacts and the signed-in user, as a
     * PRILATIA_CONTACTS item with name and email, as a contact to exclude. attendingInvitees must
     * be non-null here, and the result arrives under INVITEES_REQUEST_CODE.
     */
    public void onClick_addInvitees() {
        Intent intent = new Intent(this, SearchInviteesActivity.class);
        intent.putExtra("SELECTED_CONTACTS", viewModel.getScheduleBookingInfo().attendingInvitees.toArray(new ContactItem[viewModel.getScheduleBookingInfo().attendingInvitees.size()]));

        List<ContactItem> excludeContactItems = new ArrayList<>();
        User authUser = APIAuthService.getAuthenticatedUser(this);
        ContactItem contactItem = new ContactItem();
        contactItem.type = ContactItemType.PRILATIA_CONTACTS;
        contactItem.firstname = authUser.firstname;
        contactItem.lastname = authUser.lastname;
        contactItem.emailAddress = authUser.email;
        excludeContactItems.add(contactItem);

        intent.putExtra("EXCLUDE_CONTACTS", excludeContactItems.toArray(new ContactItem[excludeContactItems.size()]));
        startActivityForResult(intent, INVITEES_REQUEST_CODE);
    }

    /**
     * Hands over the current booking info along with the plan and invoice type of the selected
     * payment method, which must be non-null.
     */
    private void planSelectionButtonClicked() {
        PlanSelectionActivity.start(
                this,
                PLAN_SELECTION_RESULT_CODE,
                viewModel.getBookingInfo(),
                viewModel.getSelectedBookingPaymentMethod().getPlan(),
                viewModel.getSelectedBookingPaymentMethod().getInvoiceType());
    }

    /*
        Lifecycle/state management
     */

    private void onClick_confirmButton() {
        // Disabling without the progress bar leaves the button visible but unclickable, which
        // blocks a second tap while the booking is being created.
        enableConfirmButton(false, false);
        viewModel.createRoomBooking(createSkypeMeeting);
        analytics().trackEvent("schedule_meeting");
    }

    @Override
    public void onBookingCreated(BookingInfo confirmedBookingInfo) {
        this.confirmedBookingInfo = confirmedBookingInfo;
    }

    @Override
    public void enableConfirmButton(boolean enabled, boolean showProgressBar) {
        bookingCostListView.setEnabled(enabled);
        if (enabled) {
            confirmButton.setEnabled(true);
            confirmButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            confirmButton.setEnabled(false);
            if (showProgressBar) {
                confirmButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        switch(requestCode) {
            case INVITEES_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Replaces the invitee list with the returned contacts in their returned
                    // order. The array is reversed and each item is inserted at index 0; for
                    // example, [A, B, C] becomes [C, B, A], and inserting C, then B, then A at the
                    // front gives [A, B, C].
                    List<Parcelable> contactItems = Arrays.asList(dataIntent.getParcelableArrayExtra("SELECTED_CONTACTS"));
                    viewModel.getScheduleBookingInfo().attendingInvitees.clear();
                    Collections.reverse(contactItems);
                    for (Parcelable parcelable : contactItems) {
                        ContactItem contactItem = (ContactItem) parcelable;
                        viewModel.getScheduleBookingInfo().attendingInvitees.add(0, contactItem);
                    }
                    UpdateUseDetailListView();
                }
                break;
            case PLAN_SELECTION_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    BookingPaymentMethod paymentMethod = BookingPaymentMethod.of(
                            PlanSelectionActivity.getSelectedPlan(dataIntent),
                            PlanSelectionActivity.getSelectedInvoiceType(dataIntent));
                    // The new payment method is stored first so that validateBooking works with
                    // it.
                    viewModel.setSelectedBookingPaymentMethod(paymentMethod);
                    viewModel.validateBooking();
                }
                break;
        }

        // Called for every request code, including ones this switch ignores.
        super.onActivityResult(requestCode, resultCode, dataIntent);
    }

    @Override
    public void onReturnText(TextInputDialogFragment dialog, int tag, String returnText) {
        // Stores the text even when it is empty; the empty case shows a placeholder string that
        // differs from the one UpdateUseDetailListView uses.
        if (tag == 0){
            //booking title
            viewModel.getScheduleBookingInfo().title = returnText;
            if(returnText.isEmpty()) {
                subTitleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
            }
            else {
                subTitleTextView.setText(viewModel.getScheduleBookingInfo().title);
            }
        }
        else if (tag == 1){
            //booking notes
            viewModel.getScheduleBookingInfo().notes = returnText;
            if(returnText.isEmpty()) {
                subNotesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
            }
            else {
                subNotesTextView.setText(viewModel.getScheduleBookingInfo().notes);
            }
        }
    }

    @Override
    protected void loadingScreenAnimationCompleted() {
        // Returns to home with CLEAR_TOP and a flag that resets the room listing filter, then
        // opens the booking detail on top. confirmButton is re-enabled here.
        super.loadingScreenAnimationCompleted(true);

        final Intent home = new Intent(this, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.putExtra(RoomListingActivity.Companion.getRESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME(), true);
        confirmButton.setEnabled(true);
        startActivity(home);

        // A confirmed booking opens its own detail; without one, the room booking list is shown.
        if (confirmedBookingInfo != null) {
            OptixNavUtils.Bookings.showBooking(this, confirmedBookingInfo, Workspace.BOOKING_TYPE_ROOM);
        } else {
            OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_ROOM);
        }
    }


    // shows or hides the loading screen
    @Override
    public void showRefreshing(boolean refreshing, boolean isScrollableTask) {
        // isScrollableTask is passed through unchanged to both showLoadingScreen and
        // hideLoadingScreen.
        if (refreshing) {
            showLoadingScreen(isScrollableTask);
        } else {
            hideLoadingScreen(isScrollableTask);
        }
    }

    // error handling
    @Override
    public void showError(int errorCode, String title, String message) {
        // The OK button's action is empty, and every error uses the same no-room body text
        // alongside the given title and message.
        ApiErrorDialogButton apiErrorDialogButton = new ApiErrorDialogButton(
                getString(R.string.apiError_OK),
                new Runnable() {
                    @Override
                    public void run() {}
                });
        String body = getString(R.string.ScheduleConfirmation_no_room_message);
        new ApiErrorDialogUtil(this, errorCode, title, message, body, apiErrorDialogButton, null, null);
    }

    public void checkIfRoomExists() {
        // With no available workspaces, shows an alert whose OK button closes this screen.
        if (viewModel.getScheduleBookingInfo().getAvailableWorkspace().size() == 0) {
            Dialogs.DialogCreator creator = new Dialogs.DialogCreator(this);
            creator.alert("Available rooms error", getString(R.string.ScheduleConfirmation_no_room_message));
            creator.withOk(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            creator.show();
        }
    }
}
