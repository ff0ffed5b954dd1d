/*
 * Lets the user change an existing booking's time, title, notes and invitees, and cancel or end
 * it. onCreate injects dependencies, builds a BookingEditViewModel from the launching intent,
 * wires the buttons and date row, and finally passes the activity to the view model through
 * onViewAttached. The BookingEditLifecycle.View methods below are the surface the view model is
 * given. Invitee picks come back from SearchInviteesActivity and are reconciled in four
 * participant lists kept here. New times come back from the scheduler and are validated. Save and
 * cancel show the loading screen and defer to the view model, and loadingScreenAnimationCompleted
 * then opens the bookings list or finishes.
 */
package prilatia.net.optixapp.activities.bookings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactResult;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.PhoneContactRetriever;
import prilatia.net.optixapp.adapters.BookingInviteesAdapter;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Acts as the view model's View, as the listener for the text input dialogs, and as the invitee
 * adapter's EditBookingEvent listener, which is how ParticpantSelected gets called.
 */
public class BookingEditActivity extends GenericActivity implements BookingEditLifecycle.View, TextInputDialogFragment.TextInputDialogInterface, BookingInviteesAdapter.EditBookingEvent {
    /**
     * The request codes tell apart the two activity results handled in onActivityResult and the
     * permission result handled in onRequestPermissionsResult.
     */
    private static final int INVITEES_REQUEST_CODE = 2002;
    private static final int SCHEDULER_REQUEST_CODE = 2003;
    private static final int CONTACT_READ_PERMISSION_REQUEST_CODE = 32678;

    /**
     * Used only once read-contacts permission is granted; contactResultHandler receives what the
     * retriever finds.
     */
    private PhoneContactRetriever phoneContactRetriever;
    private ContactResultHandler contactResultHandler;

    private BookingInviteesAdapter inviteesAdapter;
    private Button saveButton;
    private TextView titleTextView;
    private TextView notesTextView;
    private Button cancelButton;
    /**
     * People picked in the invitee search during this edit who are not booking participants. They
     * are sent back to the picker as SELECTED_CONTACTS and appended to the displayed list.
     */
    private ArrayList<Participant> newParticipants = new ArrayList<>();
    /**
     * Picked people that were not found in the booking's participants when picked. The displayed
     * list leaves out booking participants that match an entry here.
     */
    private ArrayList<Participant> addedParticipants = new ArrayList<>();
    /**
     * Booking participants removed during this edit. They are left out of EXCLUDE_CONTACTS so they
     * can be picked again.
     */
    private ArrayList<Participant> removedParticipants = new ArrayList<>();
    /**
     * Baseline snapshot taken in enableParticipantsEditing. It is compared with the rebuilt list
     * to decide whether a picker result enables saving.
     */
    private ArrayList<Participant> originalParticipants = new ArrayList<>();

    // Any text added to the title or notes enables saving
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guarded because the watcher can fire whenever the title or notes views change, and
            // enableSaveButton needs the button.
            if (count > 0 && saveButton != null) {
                enableSaveButton(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * These fields stay null until the inject call in onCreate. That call must run before the view
     * model is built from them.
     */
    @Inject
    PrilatiaApplication app;
    @Inject
    BookingsRepository bookingsRepository;
    @Inject
    TimeSource timeSource;
    @Inject
    VenueRepository venueRepository;
    BookingEditLifecycle.ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard overlays the layout without resizing or panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_room_booking_edit);

        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new BookingEditViewModel(getIntent(), app, timeSource, bookingsRepository, venueRepository);
        // Everything below dereferences the booking, so a missing booking ends the screen before
        // any view is touched.
        if (viewModel.getBookingInfo() == null) { finish(); return; }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may lack a toolbar. In that case no action bar is set up and no title is
        // shown.
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);

            toolbar.setTitle(viewModel.getBookingInfo().wsName);
        }

        // Setup the retriever that will get any matching contacts, and prepare a receiver for them
        phoneContactRetriever = new PhoneContactRetriever(this);
        this.contactResultHandler = new ContactResultHandler();

        // Set up the header for booking details
        ViewGroup sectionHeader = findViewById(R.id.booking_confirmation_booking_detail_section_header);
        // This local is the section header's label, separate from the titleTextView field that
        // enableTitleEditing assigns.
        TextView titleTextView = sectionHeader.findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.activityRoomBookingConfirmation_booking_details));

        View sectionTopBorder = sectionHeader.findViewById(R.id.sectionTopBorder);
        sectionTopBorder.setVisibility(View.GONE);

        // Needs the view model, which is why it runs after construction. It shows the booking's
        // stored times.
        setupDateTimeRow();
        //Time now in seconds
        final int currentTime = (int) (System.currentTimeMillis() / 1000L);

        // Set button group to its starting state
        saveButton = findViewById(R.id.room_booking_edit_save_button);
        // Starts disabled and dimmed. Text, time and invitee changes enable it.
        enableSaveButton(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If cost has changed
                if (viewModel.getNewValidatedCost() != null &&
                        AppUtil.formatCurrency(viewModel.getBookingInfo().costTotal) !=
                                AppUtil.formatCurrency(viewModel.getNewValidatedCost().total)) {

                    // Both amounts carry the currency symbol of the static APIVenueService.venue,
                    // so that venue must be loaded before this click.
                    String message = "Total booking cost will change from "+AppUtil.formatCurrency(APIVenueService.venue.currencySymbol,viewModel.getBookingInfo().costTotal)+" to "+AppUtil.formatCurrency(APIVenueService.venue.currencySymbol,viewModel.getNewValidatedCost().total)+".";

                    Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(BookingEditActivity.this);
                    dialog.alert("Are you sure?",message);
                    // "No" only dismisses the dialog. Nothing is saved and the edits stay on
                    // screen.
                    dialog.withNegative("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.withPositive("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveBooking();
                        }
                    });
                    dialog.show();
                } else {
                    saveBooking();
                }
            }
        });

        cancelButton = findViewById(R.id.room_booking_edit_cancel_button);
        // A booking whose check-in has already passed is in progress, so the same button ends it
        // rather than cancelling it. Example: checkin 1000 with currentTime 1500 shows the end
        // label.
        if(viewModel.getBookingInfo().checkinTime<currentTime){
            cancelButton.setText(getText(R.string.activityBookingDetailActivity_end_booking));
        } else {
            cancelButton.setText(getText(R.string.activityBookingDetailActivity_cancel_booking));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A booking whose checkout is at or before the snapshot time cannot be cancelled.
                // The dialog shown here finishes the activity.
                if(viewModel.getBookingInfo().checkoutTime<=currentTime){
                    showBookingAlreadyEndedDialog();
                } else {
                    showConfirmationDialog();
                }
            }
        });

        // Attached last so any callbacks it triggers find saveButton, cancelButton and the date
        // row already set up.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.onViewDetached();
    }

    /**
     * Rechecks the end against timeSource at click time, which matters if the screen stayed open
     * past checkout. Otherwise it shows the loading screen and lets the view model send the
     * update.
     */
    public void saveBooking() {
        if (viewModel.getBookingInfo().checkoutTime<=timeSource.currentTimeSeconds()){
            showBookingAlreadyEndedDialog();
        } else {
            showLoadingScreen(true);
            viewModel.updateRoomBooking();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Re-attaches the view before any view model call in the handling below.
        this.viewModel.onViewAttached(this);

        if (requestCode == INVITEES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK intent must carry both REMOVED_CONTACTS and SELECTED_CONTACTS. Each
                // array is read and iterated without a null check.
                Parcelable[] removedParcels = data.getParcelableArrayExtra("REMOVED_CONTACTS");
                int parcelRemovedCount = removedParcels.length;
                for (int parcelRemovedLoop = 0; parcelRemovedLoop < parcelRemovedCount; parcelRemovedLoop++) {
                    ContactItem item = (ContactItem) removedParcels[parcelRemovedLoop];
                    Participant participant = new Participant(item.getUserId());
                    participant.imageThumbPath = item.getImagePath();
                    participant.firstname = item.getFirstname();
                    participant.lastname = item.getLastname();
                    participant.email = item.getEmailAddress();
                    participant.invitationStatus = Participant.InvitationStatus.NEW;
                    // Each unpicked contact is rebuilt as a NEW Participant. It is dropped from
                    // addedParticipants and newParticipants, and recorded in removedParticipants
                    // if it matches a booking participant.
                    removeParticipantAndCache(participant, true);
                }

                Parcelable[] parcels = data.getParcelableArrayExtra("SELECTED_CONTACTS");

                int parcelCount = parcels.length;
                for (int parcelLoop = 0; parcelLoop < parcelCount; parcelLoop++) {
                    ContactItem item = (ContactItem) parcels[parcelLoop];

                    Participant participant = new Participant(item.getUserId());
                    participant.imageThumbPath = item.getImagePath();
                    participant.firstname = item.getFirstname();
                    participant.lastname = item.getLastname();
                    participant.email = item.getEmailAddress();
                    participant.invitationStatus = Participant.InvitationStatus.NEW;

                    // Handles re-picking someone removed earlier. They leave removedParticipants,
                    // and they join newParticipants only if they no longer match a booking
                    // participant and are not already there. Example: a participant removed
                    // through ParticpantSelected was also taken out of the booking's list, so
                    // re-picking them puts them in newParticipants.
                    if (this.removedParticipants != null) {
                        Participant removedParticipant = this.viewModel.getParticipantInParticipantArray(removedParticipants, participant);
                        if (removedParticipant != null) {
                            this.viewModel.removeParticipantIfExistsInArrayList(removedParticipants, participant);
                            if ((this.viewModel.getBookingInfo().participants == null || this.viewModel.getParticipantInParticipantArray(this.viewModel.getBookingInfo().participants, participant) == null)
                                    && newParticipants.contains(participant) == false) {
                                newParticipants.add(participant);
                            }
                        }
                    }

                    // Handles a picked person who matches neither addedParticipants nor the
                    // booking's participants. They go into addedParticipants, and the nested check
                    // is then satisfied by that new entry, so newParticipants receives them unless
                    // already present.
                    if (this.addedParticipants != null && this.viewModel.getParticipantInParticipantArray(addedParticipants, participant) == null && this.viewModel.getBookingInfo().participants != null) {
                        if (this.viewModel.getParticipantInParticipantArray(this.viewModel.getBookingInfo().participants, participant) == null) {
                            this.addedParticipants.add(participant);
                            if (this.viewModel.getBookingInfo().participants != null) {
                                if (this.viewModel.getParticipantInParticipantArray(this.viewModel.getBookingInfo().participants, participant) == null || this.viewModel.getParticipantInParticipantArray(addedParticipants, participant) != null) {
                                    if (newParticipants.contains(participant) == false) {
                                        newParticipants.add(participant);
                                    }
                                }
                            }
                        }
                    }
                }

                // Rebuilds the displayed list: booking participants not matched in
                // addedParticipants, followed by newParticipants. Example: booking [A, B] with new
                // [C] gives [A, B, C].
                ArrayList<Participant> results = new ArrayList<>();
                for (Participant participant: this.viewModel.getBookingInfo().participants) {
                    if (addedParticipants != null && this.viewModel.getParticipantInParticipantArray(addedParticipants, participant) == null) {
                        results.add(participant);
                    }
                }
                results.addAll(newParticipants);

                // Now update the list view itself
                if (saveButton != null && !saveButton.isEnabled()) {
                    enableSaveButton(!results.equals(originalParticipants));
                }
                // The view model holds the list, and the adapter is refreshed from the view
                // model's copy rather than from results directly.
                this.viewModel.setCurrentParticipants(results);
                inviteesAdapter.updateParticipants(this.viewModel.getCurrentParticipants());
            }
        } else if (requestCode == SCHEDULER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The extra's default is the previous new selection if there is one, otherwise the
                // booking's stored time. A result without the extra therefore keeps the last shown
                // value.
                if (this.viewModel.getNewSelectedStartTime() == null) {
                    this.viewModel.setNewSelectedStartTime(data.getIntExtra("selectedStartTime", viewModel.getBookingInfo().checkinTime));
                } else {
                    this.viewModel.setNewSelectedStartTime(data.getIntExtra("selectedStartTime", viewModel.getNewSelectedStartTime()));
                }

                if (this.viewModel.getNewSelectedEndTime() == null) {
                    this.viewModel.setNewSelectedEndTime(data.getIntExtra("selectedEndTime", viewModel.getBookingInfo().checkoutTime));
                } else {
                    this.viewModel.setNewSelectedEndTime(data.getIntExtra("selectedEndTime", viewModel.getNewSelectedEndTime()));
                }

                // The view model validates the new range before the save button and the date row
                // are updated.
                this.validateBooking();

                // Saving is enabled when either endpoint differs from the booking's stored times.
                // A return to the original times does not disable it here.
                if (this.viewModel.getNewSelectedStartTime() != this.viewModel.getBookingInfo().checkinTime ||
                        this.viewModel.getNewSelectedEndTime() != this.viewModel.getBookingInfo().checkoutTime) {
                    enableSaveButton(true);
                }

                // And now display on the screen
                ViewGroup dateTimeContent = findViewById(R.id.room_booking_edit_datetime_row);
                TextView dateTextView = dateTimeContent.findViewById(R.id.titleTextView);
                TextView timeTextView = dateTimeContent.findViewById(R.id.subtitleTextView);

                String dateDesc = AppUtil.dateStringMMMD_YYYY(BookingEditActivity.this, this.viewModel.getNewSelectedStartTime(), this.viewModel.getTimeZone());
                String startTimeDesc = AppUtil.timeString(BookingEditActivity.this, AppUtil.getDayMinutes(BookingEditActivity.this, this.viewModel.getNewSelectedStartTime(), this.viewModel.getTimeZone()));
                String endTimeDesc = AppUtil.timeString(BookingEditActivity.this, AppUtil.getDayMinutesWithHour0As24(BookingEditActivity.this, this.viewModel.getNewSelectedEndTime(), this.viewModel.getTimeZone()));
                dateTextView.setText(dateDesc);
                timeTextView.setText(startTimeDesc + " - " + endTimeDesc);
            }
        }
        // The base class sees every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * When disabled, the whole title row is hidden. When enabled, the titleTextView field points
     * at the row's subtitle, which shows either the title or the placeholder.
     */
    @Override
    public void enableTitleEditing(final boolean enabled) {
        View titleViewRow = findViewById(R.id.booking_confirmation_title_row);
        if (enabled == false) {
            titleViewRow.setVisibility(View.GONE);
        } else {
            final ImageView iconImageView = titleViewRow.findViewById(R.id.iconImageView);
            iconImageView.setBackgroundResource(R.drawable.ic_title);
            final TextView titleTextView = titleViewRow.findViewById(R.id.titleTextView);
            titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title);
            this.titleTextView = titleViewRow.findViewById(R.id.subtitleTextView);
            this.titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);

            // The watcher is attached before the stored title is written below, so a non-empty
            // saved title also goes through onTextChanged.
            this.titleTextView.addTextChangedListener(textWatcher);

            titleViewRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookingEditActivity.this.onClick_bookingTitle();
                }
            });

            if (viewModel.getBookingInfo() != null) {
                if (viewModel.getBookingTitle() == null || viewModel.getBookingTitle().isEmpty()) {
                    this.titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
                } else {
                    this.titleTextView.setText(viewModel.getBookingTitle());
                }
            }
        }
    }

    /**
     * When disabled, it hides the invitees row, its spacer and the date row's bottom border, and
     * no adapter is created. When enabled, tapping the row opens SearchInviteesActivity for
     * INVITEES_REQUEST_CODE.
     */
    @Override
    public void enableParticipantsEditing(final boolean enabled) {
        ViewGroup inviteesPaddedLayout = findViewById(R.id.room_booking_edit_invitees_section_row);
        if (enabled == false) {
            inviteesPaddedLayout.setVisibility(View.GONE);
            findViewById(R.id.room_booking_edit_invitees_space).setVisibility(View.GONE);
            ViewGroup datetimeContent = findViewById(R.id.room_booking_edit_datetime_row);
            datetimeContent.findViewById(R.id.sectionBottomBorder).setVisibility(View.GONE);
            return;
        } else {
            inviteesPaddedLayout.findViewById(R.id.sectionTopPadding).setVisibility(View.VISIBLE);
            TextView titleTextView = inviteesPaddedLayout.findViewById(R.id.titleTextView);
            titleTextView.setText("Invite more people");
            ImageView iconImageView = inviteesPaddedLayout.findViewById(R.id.iconImageView);
            iconImageView.setBackgroundResource(R.drawable.ic_invitees);
            inviteesPaddedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), SearchInviteesActivity.class);
                    intent.removeExtra("SELECTED_CONTACTS");
                    ArrayList<ContactItem> selectedItems = new ArrayList<>();
                    ArrayList<ContactItem> excludeItems = new ArrayList<>();

                    // Current picks go in as preselected so the picker can show them, each typed
                    // as PRILATIA_CONTACTS.
                    for (Participant participant : newParticipants) {
                        ContactItem item = new ContactItem();
                        item.emailAddress = participant.email;
                        item.lastname = participant.lastname;
                        item.firstname = participant.firstname;
                        item.imagePath = participant.imageThumbPath;
                        item.phoneNumber = participant.phone;
                        item.userId = participant.userId;
                        item.type = ContactItemType.PRILATIA_CONTACTS;
                        selectedItems.add(item);
                    }
                    // Existing participants that were not removed are excluded from the candidates
                    for (Participant participant : viewModel.getBookingInfo().participants) {
                        if (BookingEditActivity.this.viewModel.getParticipantInParticipantArray(removedParticipants, participant) == null) {
                            ContactItem item = new ContactItem();
                            item.emailAddress = participant.email;
                            item.lastname = participant.lastname;
                            item.firstname = participant.firstname;
                            item.imagePath = participant.imageThumbPath;
                            item.phoneNumber = participant.phone;
                            item.userId = participant.userId;
                            item.type = ContactItemType.PRILATIA_CONTACTS;
                            excludeItems.add(item);
                        }
                    }

                    intent.putExtra("SELECTED_CONTACTS", selectedItems.toArray(new ContactItem[selectedItems.size()]));
                    intent.removeExtra("EXCLUDE_CONTACTS");
                    intent.putExtra("EXCLUDE_CONTACTS", excludeItems.toArray(new ContactItem[excludeItems.size()]));
                    startActivityForResult(intent, INVITEES_REQUEST_CODE);
                }
            });

            ListView inviteesListView = findViewById(R.id.room_booking_edit_invitees_list_view);
            // The adapter is given the booking's own participants list and this activity as its
            // event listener. The snapshot is a separate ArrayList, so later removals from the
            // booking's list leave the baseline unchanged.
            inviteesAdapter = new BookingInviteesAdapter(BookingEditActivity.this, BookingEditActivity.this, viewModel.getBookingInfo().participants);
            inviteesAdapter.setOrganizerUserId(viewModel.getBookingInfo().userId);
            originalParticipants = new ArrayList<>(viewModel.getBookingInfo().participants);
            inviteesListView.setAdapter(inviteesAdapter);
        }
    }

    /**
     * Mirrors enableTitleEditing for the notes row: it hides the row when disabled, and otherwise
     * shows the stored notes or the placeholder and routes taps to the notes dialog.
     */
    @Override
    public void enableNotesEditing(final boolean enabled) {
        View notesViewRow = findViewById(R.id.booking_confirmation_notes_row);
        if (enabled == false) {
            notesViewRow.setVisibility(View.GONE);
            return;
        } else {
            notesViewRow.findViewById(R.id.sectionTopPadding).setVisibility(View.VISIBLE);
            notesViewRow.findViewById(R.id.sectionBottomPadding).setVisibility(View.VISIBLE);
            notesViewRow.findViewById(R.id.sectionBottomBorder).setVisibility(View.VISIBLE);
            ImageView iconImageView = notesViewRow.findViewById(R.id.iconImageView);
            iconImageView.setBackgroundResource(R.drawable.ic_title);
            TextView titleTextView = notesViewRow.findViewById(R.id.titleTextView);
            titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes);
            notesTextView = notesViewRow.findViewById(R.id.subtitleTextView);
            notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);

            notesTextView.addTextChangedListener(textWatcher);

            notesViewRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_bookingNotes();
                }
            });

            if (viewModel.getBookingInfo() != null) {
                if (viewModel.getBookingNotes() == null || viewModel.getBookingNotes().isEmpty()) {
                    notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
                } else {
                    notesTextView.setText(viewModel.getBookingNotes());
                }
            }
        }
    }

    /**
     * Fills the date row from the booking's stored check-in and checkout. A tap hands control to
     * the view model's onEditBookingTimeClicked.
     */
    private void setupDateTimeRow() {
        // Date and time
        ViewGroup dateTimeContent = findViewById(R.id.room_booking_edit_datetime_row);
        dateTimeContent.findViewById(R.id.sectionBottomPadding).setVisibility(View.VISIBLE);
        dateTimeContent.findViewById(R.id.sectionBottomBorder).setVisibility(View.VISIBLE);
        TextView dateTextView = dateTimeContent.findViewById(R.id.titleTextView);
        TextView timeTextView = dateTimeContent.findViewById(R.id.subtitleTextView);
        String dateDesc = AppUtil.dateStringMMMD_YYYY(BookingEditActivity.this, viewModel.getBookingInfo().checkinTime, viewModel.getTimeZone());
        String startTimeDesc = AppUtil.timeString(BookingEditActivity.this, AppUtil.getDayMinutes(BookingEditActivity.this, viewModel.getBookingInfo().checkinTime, viewModel.getTimeZone()));
        String endTimeDesc = AppUtil.timeString(BookingEditActivity.this, AppUtil.getDayMinutesWithHour0As24(BookingEditActivity.this, viewModel.getBookingInfo().checkoutTime, viewModel.getTimeZone()));
        dateTextView.setText(dateDesc);
        timeTextView.setText(startTimeDesc + " - " + endTimeDesc);

        ImageView iconImageView = dateTimeContent.findViewById(R.id.iconImageView);
        iconImageView.setBackgroundResource(R.drawable.ic_clock);

        dateTimeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.onEditBookingTimeClicked();
            }
        });
    }


    /**
     * Removes any fragment already tagged "dialog" so only one input dialog exists, and adds the
     * transaction to the back stack so Back closes it.
     */
    private void onClick_bookingTitle() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        int minimumLines = 1;

        // Create and show the dialog.
        TextInputDialogFragment newFragment = TextInputDialogFragment.newInstance("Add a title", "", viewModel.getBookingTitle(), 0, minimumLines, false, false, false);
        newFragment.show(ft, "dialog");
    }

    private void onClick_bookingNotes() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        int minimumLines = 1;

        // Create and show the dialog.
        String notes = viewModel.getBookingNotes();

        TextInputDialogFragment newFragment = TextInputDialogFragment.newInstance("Add meeting notes", "", notes, 1, minimumLines, false, false, false);
        newFragment.show(ft, "dialog");
    }

    @Override
    public void openBookingScheduler(BookingInfo booking, Workspace workspace, int startDate, int endDate) {
        OptixNavUtils.Bookings.openScheduler(this,
                BookingEditActivity.SCHEDULER_REQUEST_CODE,
                booking,
                workspace,
                startDate,
                endDate,
                booking.checkinTime,
                booking.checkoutTime);
    }

    @Override
    public void onReturnText(TextInputDialogFragment dialog, int itemId, String enteredText) {
        if (itemId == 0) {
            viewModel.setBookingTitle(enteredText);
            if (enteredText.isEmpty()) {
                this.titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
            } else {
                this.titleTextView.setText(enteredText);
            }
        } else if (itemId == 1) {
            viewModel.setBookingNotes(enteredText);
            if (enteredText.isEmpty()) {
                this.notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
            } else {
                this.notesTextView.setText(enteredText);
            }
        }
    }

    /**
     * Does nothing while saveButton is unset. Disabled is shown at half opacity.
     */
    private void enableSaveButton(final boolean enabled) {
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
            if (enabled) {
                saveButton.setAlpha(1.0f);
            } else {
                saveButton.setAlpha(0.5f);
            }
        }
    }

    /**
     * Clears the repository's in-memory data before the view model cancels, and both the cancel
     * and end confirmations come through here.
     */
    private void confirmedCancelBooking() {
        bookingsRepository.invalidateMemory();
        viewModel.cancelRoomBooking();
    }

    @Override
    public void showBookingAlreadyEndedDialog() {
        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
        dialog.alert(null, getString(R.string.errorEditBookingAlreadyEnded));
        final BookingEditActivity self = this;
        dialog.withOk(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                self.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void enableButtons(final boolean enabled) {
        saveButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    private void validateBooking() {
        this.viewModel.validateBooking();
    }

    /**
     * Rechecks against timeSource with a strict comparison. Example: with checkin 1000 and
     * checkout 2000, now 900 gives "Cancel booking?", now 1500 gives "End booking?", and now 2100
     * gives the already-ended dialog.
     */
    private void showConfirmationDialog() {
        if(viewModel.getBookingInfo().checkoutTime<timeSource.currentTimeSeconds()){
            //Show error dialog
            showBookingAlreadyEndedDialog();
        }else {
            Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);

            if (viewModel.getBookingInfo().checkinTime > timeSource.currentTimeSeconds()) {
                dialog.alert(null, "Cancel booking?");
                dialog.withNegative("Don't cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.withPositive("Cancel booking", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmedCancelBooking();
                    }
                });
            } else {
                dialog.alert(null, "End booking?");
                dialog.withNegative("Don't end", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.withPositive("End booking", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmedCancelBooking();
                    }
                });
            }
            dialog.show();
        }
    }

    @Override
    protected void loadingScreenAnimationCompleted(){
        super.loadingScreenAnimationCompleted(true);

        if(viewModel.getActivityDismissionTriggeredBy().compareTo("save")==0 || viewModel.getActivityDismissionTriggeredBy().compareTo("cancel")==0){
            Intent intent = MyRoomBookingsActivity.getStartingIntent(this,viewModel.getBookingInfo().bookingType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            cancelButton.setEnabled(true);
            startActivity(intent);
            return;
        }

        finish();
    }

    @Override
    public void ParticpantSelected(Participant participant) {
        removeParticipantAndCache(participant, true);
        if (viewModel.getBookingInfo().participants != null) {
            this.viewModel.removeParticipantIfExistsInArrayList(viewModel.getBookingInfo().participants, participant);
            this.viewModel.removeParticipantIfExistsInArrayList(this.viewModel.getCurrentParticipants(), participant);
        }
    }

    /**
     * Both callers here pass true for recordRemoval. Saving is enabled even when the participant
     * was in none of the lists.
     */
    private void removeParticipantAndCache(Participant participant, boolean recordRemoval) {
        if (addedParticipants != null && this.viewModel.getParticipantInParticipantArray(addedParticipants, participant) != null)    {
            this.viewModel.removeParticipantIfExistsInArrayList(addedParticipants, participant);
        }
        if (newParticipants != null && this.viewModel.getParticipantInParticipantArray(newParticipants, participant) != null)    {
            this.viewModel.removeParticipantIfExistsInArrayList(newParticipants, participant);
        }
        if (this.viewModel.getBookingInfo().participants != null) {
            if (this.viewModel.getParticipantInParticipantArray(viewModel.getBookingInfo().participants, participant) != null && recordRemoval) {
                removedParticipants.add(participant);
            }
        }
        enableSaveButton(true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == CONTACT_READ_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneContactRetriever.retrieveMatchingContacts("", this.contactResultHandler);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean isActivtyReloading) {
        if(refreshing){
            showLoadingScreen(isActivtyReloading);
        } else {
            hideLoadingScreen(isActivtyReloading);
        }
    }

    @Override
    public void showError(int error, String friendlyMessage, String technicalMessage) {
        BookingEditActivity self = this;
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_editBookingCancelChanges), new Runnable(){@Override public void run(){ self.finish();}}) ;

        new ApiErrorDialogUtil(this, error, friendlyMessage, technicalMessage,
                null, null, retryButton , null);
    }

    /**
     * Static, so it holds no reference to the activity. Retrieved contacts are only printed to
     * standard output.
     */
    private static class ContactResultHandler implements ContactResult {
        @Override
        public void onContactsRetrieved(List<ContactItem> results) {
            System.out.println("**************** Matching Contacts :" + results.toString());
        }
    }
}
