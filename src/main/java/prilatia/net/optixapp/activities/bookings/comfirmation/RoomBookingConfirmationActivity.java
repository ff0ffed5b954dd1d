/*
 * Confirmation screen for a room booking: it shows the title, notes, date and time, location, an
 * optional Skype meeting switch, the invitees and the cost plan, then submits the booking. Booking
 * state lives in a RoomBookingConfirmationViewModel built from the launching Intent. The activity
 * forwards user edits to it, and the model calls back through the View interface (buildLayout,
 * onBookingValidated, showError, onBookingCreated and others). Invitee picking and plan selection
 * run in other activities and come back through onActivityResult, told apart by request code. When
 * the loading screen animation completes, the user is sent Home and then to the confirmed booking,
 * or to the bookings list if no booking was reported.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactResult;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.PhoneContactRetriever;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapterWithIcon;
import prilatia.net.optixapp.bookings.adapter.BookingCostCell;
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class RoomBookingConfirmationActivity extends GenericActivity
    implements RoomBookingConfirmationLifeCycle.View, TextInputDialogFragment.TextInputDialogInterface {

  /**
   * Set by the injector in onCreate and passed into the view model constructor.
   */
  @Inject BookingsRepository bookingsRepository;
  @Inject VenueRepository venueRepository;

  /**
   * Holds the editable booking state behind the ViewModel interface: title, notes, invitees and
   * the selected payment method. The activity reads these values back from it rather than keeping
   * copies; the Skype flag is the only booking choice kept here.
   */
  private RoomBookingConfirmationLifeCycle.ViewModel viewModel;
  /**
   * Used only in onRequestPermissionsResult, which sends its results to contactResultHandler.
   */
  private PhoneContactRetriever phoneContactRetriever;

  private ContactResultHandler contactResultHandler;
  private ContactViewFactory contactViewFactory;

  private TextView titleTextView;
  private TextView notesTextView;
  private TextView inviteesTextView;
  private Button confirmButton;
  private ListView bookingCostListView;
  /**
   * Sent with createRoomBooking. It stays false unless the Skype row is shown and its switch
   * becomes checked.
   */
  private boolean createSkypeMeeting = false;

  /**
   * Null until onBookingCreated. loadingScreenAnimationCompleted uses it to choose between opening
   * this booking and opening the bookings list.
   */
  private BookingInfo confirmedBookingInfo;

  /**
   * Must differ from PLAN_SELECTION_RESULT_CODE, because onActivityResult tells the two returns
   * apart by request code alone.
   */
  private static final int INVITEES_REQUEST_CODE = 2002;

  // Identifiers passed to the text input dialog and returned in onReturnText
  private static final int TITLE_DIALOG_USER_INFORMATION = 0;
  private static final int NOTES_DIALOG_USER_INFORMATION = 1;

  /**
   * Passed as the request code to PlanSelectionActivity.start and matched against requestCode in
   * onActivityResult.
   */
  public static final int PLAN_SELECTION_RESULT_CODE = 2003;
  public static final String PLAN_SELECTION = "plan_selection";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ADJUST_NOTHING stops the window from resizing or panning when the soft keyboard opens, for
    // example while a text input dialog is shown.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    setContentView(R.layout.activity_room_booking_confirmation);

    // Injection must come before the view model is constructed below; otherwise the repositories
    // passed to it would still be null.
    PrilatiaApplication.appComponent(this).inject(this);

    this.viewModel = new RoomBookingConfirmationViewModel(getIntent(), bookingsRepository, venueRepository);
    // Attaching hands this activity to the view model as its View, so the model can call the view
    // methods from here on.
    this.viewModel.onViewAttached(this);

    Toolbar toolbar = (Toolbar) findViewById(R.id.termsToolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Counterpart of the onViewAttached call in onCreate.
    this.viewModel.onViewDetached();
  }

  @Override
  public void buildLayout() {
    // These helpers are created here, when the layout is built, and are used later by
    // onActivityResult and onRequestPermissionsResult.
    phoneContactRetriever = new PhoneContactRetriever(this);
    contactResultHandler = new ContactResultHandler();
    contactViewFactory = new ContactViewFactory(this);

    // Bookings Details Section
    ViewGroup bookingI = (ViewGroup) findViewById(R.id.booking_confirmation_booking_detail_section_header);
    ((TextView) bookingI.findViewById(R.id.titleTextView)).setText
        (getString(R.string.activityRoomBookingConfirmation_booking_details));
    // The first section needs no divider above it.
    bookingI.findViewById(R.id.sectionTopBorder).setVisibility(View.GONE); // for first section

    setupTitleRow();
    setupNotesRow();

    // The date row reads checkinTimestamp and the duration from the view model's cost info, so
    // both must already be set when the layout is built.
    setupDateTimeRow(viewModel.getBookingConfirmationInfo());

    setupSkypeBusinessRow();

    ViewGroup costHeaderInflated = (ViewGroup) findViewById(R.id.booking_confirmation_cost_section_header);

    ((TextView) costHeaderInflated.findViewById(R.id.titleTextView)).setText(getString(R.string.activityRoomBookingConfirmation_cost_plan));

    bookingCostListView = (ListView) findViewById(R.id.booking_confirmation_cost_list_view);
    // A click on any cost row, whatever its position, opens plan selection.
    bookingCostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        planSelectionButtonClicked();
      }
    });

    confirmButton = (Button) findViewById(R.id.booking_confirmation_book_button);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmButtonPressed();
      }
    });

    inviteesTextView = (TextView) findViewById(R.id.booking_confirmation_add_invitees_text);

    // Fills the cost list and the total once at build time. The same method is also the View
    // callback the model uses after validation.
    onBookingValidated();
  }

  private void confirmButtonPressed() {
    // Disabled before the request so a second tap cannot submit twice. It is enabled again by the
    // error dialog's Cancel button or in loadingScreenAnimationCompleted.
    confirmButton.setEnabled(false);
    viewModel.createRoomBooking(createSkypeMeeting);
    // Tracked on every press, including retries from the error dialog, because Retry calls this
    // method.
    analytics().trackEvent("book_space", Collections.singletonMap("space_type", "room"));
  }

  // -- Title, Notes, Invitees
  private void onClick_bookingTitle() {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    // Any dialog already shown under the "dialog" tag is removed in the same transaction, so only
    // one text input dialog exists at a time. addToBackStack lets Back undo the transaction.
    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // Create and show the dialog.
    TextInputDialogFragment inputDialog = TextInputDialogFragment.newInstance("Add a title",
        "", viewModel.getBookingTitle(), TITLE_DIALOG_USER_INFORMATION, 1, true, false, true);
    inputDialog.show(ft, "dialog");
  }

  private void onClick_bookingNotes() {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // Create and show the dialog.
    TextInputDialogFragment inputDialog = TextInputDialogFragment.newInstance("Add meeting notes",
            "", viewModel.getBookingNotes(), NOTES_DIALOG_USER_INFORMATION, 1, true, false, true);
    inputDialog.show(ft, "dialog");
  }

  /**
   * Takes a View so it can be bound as a layout click handler.
   */
  public void onClick_addInvitees(View view) {

    Intent intent = new Intent(this, SearchInviteesActivity.class);

    ArrayList<ContactItem> pickedContacts = this.viewModel.getCurrentInvitees();
    // The current invitees are sent as preselected, so reopening the picker keeps earlier choices.
    // The full list it returns then replaces them.
    intent.putExtra("SELECTED_CONTACTS", pickedContacts.toArray(new ContactItem[pickedContacts.size()]));

    // Excluded Contacts
    ArrayList<ContactItem> excludedContacts = new ArrayList<ContactItem>();

    // The signed-in user is described as a contact by name and email and passed as excluded, so
    // they cannot invite themselves.
    User authUser = APIAuthService.getAuthenticatedUser(this);

    ContactItem loginUserContactItem = new ContactItem();
    loginUserContactItem.type = ContactItemType.PRILATIA_CONTACTS;
    loginUserContactItem.firstname = authUser.firstname;
    loginUserContactItem.lastname = authUser.lastname;
    loginUserContactItem.emailAddress = authUser.email;

    excludedContacts.add(loginUserContactItem);

    intent.putExtra("EXCLUDE_CONTACTS", excludedContacts.toArray(new ContactItem[excludedContacts.size()]));

    // The result is handled in onActivityResult under INVITEES_REQUEST_CODE.
    startActivityForResult(intent, INVITEES_REQUEST_CODE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == INVITEES_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // The whole invitee strip is rebuilt from the returned list.
        FlexboxLayout flexboxLayout = (FlexboxLayout) this.findViewById(R.id.invitees_flexbox);
        List<Parcelable> selectedContactList = Arrays.asList(data.getParcelableArrayExtra("SELECTED_CONTACTS"));

        // Clear existing data
        flexboxLayout.removeAllViews();
        flexboxLayout.refreshDrawableState();
        // The view and the model are both emptied, then each returned contact is added to both, so
        // the two stay in step.
        this.viewModel.clearCurrentInvitees();

        // Order of items displayed depends on the position they are added in the FlexboxLayout.
        Collections.reverse(selectedContactList);

        // Reversing the list and then inserting each view at index 0 keeps the picker's order. For
        // [A, B, C], the reversed list [C, B, A] builds [C], then [B, C], then [A, B, C].
        for (Parcelable parcelable : selectedContactList) {
          ContactItem item = (ContactItem)parcelable;
          this.viewModel.addToCurrentInvitees(item);

          View view = this.contactViewFactory.createView(item);
          // Contact chips are disabled on this screen; invitees are edited only in the picker.
          view.setEnabled(false);

          flexboxLayout.addView(view, 0);
        }

        // Add the text that prompts the user to add people.
        if (flexboxLayout.getChildCount() == 0) {
          // removeAllViews cleared every child, including the prompt text, so the prompt is added
          // back when the returned list is empty.
          flexboxLayout.addView(this.inviteesTextView, 0);
        }
      }
    } else if (requestCode == PLAN_SELECTION_RESULT_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        MemberPlan plan = PlanSelectionActivity.getSelectedPlan(data);
        Invoice.Type invoiceType = PlanSelectionActivity.getSelectedInvoiceType(data);
        // The plan and invoice type are combined into one payment method and stored. The booking
        // is then validated with it, and the total row is refreshed at once from the view model's
        // current cost.
        BookingPaymentMethod selectedBookingPaymentMethod = BookingPaymentMethod.of(plan, invoiceType);
        viewModel.setSelectedPaymentMethod(selectedBookingPaymentMethod);
        viewModel.validateBooking();
        setupPaymentTotalRow(viewModel.getBookingConfirmationInfo());
      }
    }

    // super runs for every request code, including the two handled above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBookingValidated() {
    // A new adapter is built each time, so the list reflects the current cost info and the
    // selected plan and invoice type. getSelectedBookingPaymentMethod must not return null here.
    BookingCostAdapterWithIcon adapter = new BookingCostAdapterWithIcon(
            this,
            viewModel.getBookingConfirmationInfo(),
            viewModel.getSelectedBookingPaymentMethod().getPlan(),
            viewModel.getSelectedBookingPaymentMethod().getInvoiceType());
    bookingCostListView.setAdapter(adapter);
    if (BookingCostUtil.hideBookingCostAdapter(this)) {
      findViewById(R.id.booking_confirmation_cost_section_layout).setVisibility(View.GONE);
    }
    setupPaymentTotalRow(viewModel.getBookingConfirmationInfo());
    // The cost section is also hidden when no plan is selected and the total is 0.
    if(viewModel.getSelectedBookingPaymentMethod().getPlan() == null && viewModel.getBookingConfirmationInfo().total == 0) {
      findViewById(R.id.booking_confirmation_cost_section_layout).setVisibility(View.GONE);
    }
  }

  // -- MARK: Layout Setup Methods

  private void setupTitleRow(){

    View rowView = findViewById(R.id.booking_confirmation_title_row);

    ImageView icon = (ImageView)rowView.findViewById(R.id.iconImageView);
    icon.setBackgroundResource(R.drawable.ic_title);

    TextView title = (TextView)rowView.findViewById(R.id.titleTextView);
    title.setText(R.string.activityRoomBookingConfirmation_booking_title);

    // Kept as a field so onReturnText can show the entered title or restore this placeholder.
    titleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);
    titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);

    rowView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onClick_bookingTitle();
      }
    });
  }

  private void setupNotesRow(){

    View rowView = findViewById(R.id.booking_confirmation_notes_row);

    ImageView icon = (ImageView)rowView.findViewById(R.id.iconImageView);
    icon.setBackgroundResource(R.drawable.ic_notes);

    TextView title = (TextView)rowView.findViewById(R.id.titleTextView);
    title.setText(R.string.activityRoomBookingConfirmation_booking_notes);

    // Kept as a field so onReturnText can show the entered notes or restore this placeholder.
    notesTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);
    notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);

    rowView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onClick_bookingNotes();
      }
    });
  }

  /**
   * Reached only through showLocationInfo. location must be non-null, and the row gets no click
   * handler.
   */
  private void setupLocationRow(VenueLocation location){

    View rowView = findViewById(R.id.booking_confirmation_location_row);

    ImageView icon = (ImageView)rowView.findViewById(R.id.iconImageView);
    icon.setBackgroundResource(R.drawable.ic_company);

    TextView title = (TextView)rowView.findViewById(R.id.titleTextView);
    title.setText(R.string.activityRoomBookingConfirmation_booking_location);

    TextView subtitle = (TextView)rowView.findViewById(R.id.subtitleTextView);
    subtitle.setText(location.name);
  }

  private void setupDateTimeRow(BookingCost bookingInfo){

    // Date and time row
    View rowView = findViewById(R.id.booking_confirmation_datetime_row);

    // Icon
    ImageView icon = (ImageView)rowView.findViewById(R.id.iconImageView);
    icon.setBackgroundResource(R.drawable.ic_clock);

    // The check-in timestamp becomes a Date through AppUtil and is formatted in the venue's time
    // zone rather than the device's, so the date shown is the venue's calendar date.
    Date bookingDate = AppUtil.getDate(this, bookingInfo.checkinTimestamp);

    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    dateFormat.setTimeZone(AppUtil.getVenueTimezone(getApplicationContext()));
    String dateText = dateFormat.format(bookingDate);

    TextView title = (TextView)rowView.findViewById(R.id.titleTextView);
    title.setText(dateText);

    // Get the booking duration
    int bookingDuration = (int)bookingInfo.durationAs(TimeUnit.MINUTES);
    String bookingDurationText = this.getBookingDuration(bookingInfo.checkinTimestamp, bookingDuration);

    TextView subtext = (TextView)rowView.findViewById(R.id.subtitleTextView);
    subtext.setText(bookingDurationText);

    // Tapping the date row leaves this screen for its parent activity.
    rowView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        OptixNavUtils.navigateUpToParentActivity(RoomBookingConfirmationActivity.this);
      }
    });
  }

  private void setupPaymentTotalRow(BookingCost bookingInfo){
    View rowView = findViewById(R.id.booking_payment_total_layout);
    // BookingCostCell.showTotalRow decides whether the row shows. When it does, the total is
    // formatted with the currency symbol of APIVenueService.venue, which must be loaded by then.
    if (!BookingCostCell.showTotalRow(this, bookingInfo)) {
      rowView.setVisibility(View.GONE);
    } else {
      rowView.setVisibility(View.VISIBLE);
      TextView totalPaymentTextView = rowView.findViewById(R.id.paymentTotalTextView);
      totalPaymentTextView.setText(
              AppUtil.formatCurrency(
                      APIVenueService.venue.currencySymbol,
                      bookingInfo.total));
    }
  }

  private void setupSkypeBusinessRow() {
    // The row keeps its layout default unless a venue is loaded and has skypeBusiness set.
    if (APIVenueService.venue != null && APIVenueService.venue.skypeBusiness) {
      View rowView = findViewById(R.id.booking_confirmation_skype_meeting_switch);
      rowView.setVisibility(View.VISIBLE);

      ImageView icon = rowView.findViewById(R.id.mainImageView);
      icon.setBackgroundResource(R.drawable.asset_skype);
      // Clearing the color filter leaves the Skype asset in its own colours.
      icon.setColorFilter(null);

      TextView subtitle = rowView.findViewById(R.id.titleTextView);
      subtitle.setText(getString(R.string.activityRoomBookingConfirmation_skype_meeting_subtitle));

      SwitchCompat switchButton = rowView.findViewById(R.id.switchButton);
      // The listener is registered before setChecked(true), so if that call changes the switch
      // state, the listener sets createSkypeMeeting to true.
      switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          createSkypeMeeting = isChecked;
        }
      });
      switchButton.setChecked(true);
    }
  }

  // -- Helpers

  private String getBookingDuration(int bookingStartTime, int bookingDuration){

    // Builds "start - end" from the value returned by AppUtil.getDayMinutes. If that value is 540
    // and the duration is 90, the end value is 630, and each value is formatted by
    // AppUtil.timeString.
    int startTimeMinutes = AppUtil.getDayMinutes(this, bookingStartTime);

    String startTime = AppUtil.timeString(this, startTimeMinutes);

    String endTime = AppUtil.timeString(this, startTimeMinutes + bookingDuration);

    return startTime + " - " + endTime;
  }

  // -- ContactResult Handling

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    // Only this request code starts a contact retrieval, and only when the first permission was
    // granted; every other code goes to super.
    if (requestCode == 32678) {
      // An empty grantResults array, as Android returns when the request is interrupted, counts as
      // not granted.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        phoneContactRetriever.retrieveMatchingContacts("", contactResultHandler);
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Receives contacts from PhoneContactRetriever and only prints them to standard output. It is
   * static, so it holds no reference to the activity.
   */
  private static class ContactResultHandler implements ContactResult {
    @Override public void onContactsRetrieved(List<ContactItem> contacts) {
      System.out.println("**************** Matching Contacts :" + contacts.toString());
    }
  }

  // -- Text Input Dialog Interface

  @Override
  public void onReturnText(TextInputDialogFragment textInputDialogFragment, int dialogUserInformation, String userInput) {
    // Empty input is still stored in the view model; only the display falls back to the
    // placeholder.
    if (dialogUserInformation == TITLE_DIALOG_USER_INFORMATION) {
      viewModel.setBookingTitle(userInput);
      if (userInput.isEmpty()) {
        titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
      } else {
        // The text shown is read back from the view model after it is set.
        titleTextView.setText(viewModel.getBookingTitle());
      }
    } else if (dialogUserInformation == NOTES_DIALOG_USER_INFORMATION) {
      viewModel.setBookingNotes(userInput);
      if (userInput.isEmpty()) {
        notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
      } else {
        notesTextView.setText(viewModel.getBookingNotes());
      }
    }
  }

  // LifeCycle View methods

  @Override
  public void showRefreshing(boolean show, boolean animated) {
    if (show) {
      // Both branches hand off to the loading screen in GenericActivity and pass the animated flag
      // through.
      showLoadingScreen(animated);
    } else {
      hideLoadingScreen(animated);
    }
  }

  @Override
  public void showError(Throwable error) {
    boolean goHome = error instanceof BookingSpecExpiredException;
    // An expired booking spec shows a toast and returns Home with the back stack cleared. The
    // error dialog below is still built after that.
    if (error instanceof BookingSpecExpiredException) {
      Toast.makeText(RoomBookingConfirmationActivity.this, getString(R.string.bookincPlanner_spec_expired_description), Toast.LENGTH_LONG).show();
      OptixNavUtils.navigateBackToHomeAndClearTop(RoomBookingConfirmationActivity.this);
    } else if (goHome) {
      finish();
    }

    // Cancel only enables the confirm button again. Retry goes through confirmButtonPressed, which
    // disables the button again and resubmits.
    ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
      @Override
      public void run() {
        confirmButton.setEnabled(true); // Allow confirm button to be clicked
      }
    });

    ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
      @Override
      public void run() {
        confirmButtonPressed();
      }
    });
    String detailedString ="";
    String messageString ="";
    // For errors that are not a VolleyNetworkException, the status stays -1 and the message and
    // detail stay empty. Only a VolleyNetworkException fills them, from its code, message and
    // detail.
    int status = -1;

    if (error instanceof VolleyNetworkException) {
      VolleyNetworkException volleyException = (VolleyNetworkException) error;

      status = volleyException.code;
      messageString = volleyException.getErrorMessage();
      detailedString = volleyException.detail;
    }

    String titleString = getString(R.string.activityRoomBookingConfirmation_failCreateBooking);
    // Constructed for its effect; the instance is not kept.
    new ApiErrorDialogUtil(this, status, messageString, detailedString, titleString, null, cancelButton, retryButton);
  }

  @Override
  public void onBookingCreated(BookingInfo bookingInfo){
      // Read when the loading animation finishes, to open this booking.
      confirmedBookingInfo = bookingInfo;
  }

  @Override
  public void showScreenTitle(String venueName) {
    Toolbar myChildToolbar = (Toolbar) findViewById(R.id.termsToolbar);
    myChildToolbar.setTitle(venueName);
  }

  @Override
  public void showLocationInfo(VenueLocation location) {
    // The location row is filled only when the view model supplies a location.
    setupLocationRow(location);
  }

  private void planSelectionButtonClicked() {
    // Opens plan selection with the current cost, plan and invoice type preselected. The choice
    // comes back under PLAN_SELECTION_RESULT_CODE.
    PlanSelectionActivity.start(
        this,
        PLAN_SELECTION_RESULT_CODE,
        viewModel.getBookingConfirmationInfo(),
        viewModel.getSelectedBookingPaymentMethod().getPlan(),
        viewModel.getSelectedBookingPaymentMethod().getInvoiceType());
  }

  @Override
  protected void loadingScreenAnimationCompleted(){
    super.loadingScreenAnimationCompleted(true);

    // Home is started with CLEAR_TOP and asked to reset the room listing filter when it resumes.
    // The booking detail or the bookings list is then started after it.
    Intent intent = new Intent(RoomBookingConfirmationActivity.this, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(RoomListingActivity.Companion.getRESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME(), true);
    // The confirm button disabled in confirmButtonPressed is enabled again here.
    confirmButton.setEnabled(true);
    startActivity(intent);

    // If onBookingCreated reported a booking, its detail opens; otherwise the list of room
    // bookings opens.
    if (confirmedBookingInfo != null) {
        OptixNavUtils.Bookings.showBooking(this, confirmedBookingInfo, Workspace.BOOKING_TYPE_ROOM);
    } else {
        OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_ROOM);
    }
  }
}
