/*
 * Lets the user build or edit a team's member list in one of two modes chosen by the "type" extra.
 * In TYPE_CREATE mode a Next button submits the members and moves on to the profile input page; in
 * TYPE_EDIT mode a Save button starts disabled and the screen returns to its caller. State lives
 * in a TeamAddUserViewModel, which is attached in onCreate, onResume and onActivityResult and
 * detached in onPause; the activity implements TeamAddUserLifecycle.View so that the model can
 * drive it. Tapping the add row opens SearchInviteesActivity for a result, and tapping a member
 * row opens an EditUserBottomSheetFragment whose buttons come back through onReturnButton.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.adapters.TeamUserListAdapter;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.EditUserBottomSheetFragment;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.OptixNavUtils;

/**
 * Activity used for adding/editing persons to an organization/team.
 */
public class TeamAddUserActivity extends GenericActivity
        implements TeamAddUserLifecycle.View, EditUserBottomSheetFragment.BottomSheetDialogFragmentInterface {
    /**
     * Activity type when creating team/organization.
     */
    public static int TYPE_CREATE = 0;
    /**
     * Activity type when editing team/organization.
     */
    public static int TYPE_EDIT = 1;
    /**
     * Tags the invitee search result so that onActivityResult can tell it apart from
     * TeamProfileFormActivity.TEAM_PROFILE_INPUT_ACTIVITY.
     */
    private static final int INVITEES_REQUEST_CODE = 2002;

    /**
     * Replaced by a new adapter each time setParticipantsList runs.
     */
    private TeamUserListAdapter adapter;

    /**
     * Only the button for the current mode is looked up, so the other one stays null.
     */
    Button nextButton;
    Button saveButton;
    private ListView userListView;

    @Inject
    TeamRepository teamRepository;

    private TeamAddUserLifecycle.ViewModel viewModel;

    /**
     * Get the starting intent.
     *
     * @param context context
     * @param user    current user
     * @param team    organization being created/edited
     * @return starting intent
     */
    public static Intent getStartingIntent(final Context context,
                                           final User user,
                                           @NonNull final Organization team,
                                           final ArrayList<User> members,
                                           final int activityType) {
        // user and members are added only when non-null, while team and type are always set;
        // onCreate hands this intent to viewModel.initState.
        Intent intent = new Intent(context, TeamAddUserActivity.class);
        if (user != null) {
            intent.putExtra("user", user);
        }
        intent.putExtra("team", team);
        if (members != null) {
            intent.putExtra("members", members);
        }
        intent.putExtra("type", activityType);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_add_user);

        // Injection must run before the view model is built, because teamRepository is an injected
        // field and would otherwise still be null.
        PrilatiaApplication.appComponent(this).inject(this);

        viewModel = new TeamAddUserViewModel(
                PrilatiaApplication.instance(this), teamRepository);

        viewModel.onViewAttached(this);

        // initState must run before anything calls getActivityType, since the toolbar icon and the
        // choice of button below depend on it.
        viewModel.initState(getIntent());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // In edit mode the up arrow becomes a close icon, but it still reaches onBackPressed
            // through android.R.id.home.
            if (viewModel.getActivityType() == TYPE_EDIT) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
            }
            toolbar.setTitle(R.string.TeamAddUser_toolbar);
        }

        userListView = (ListView) findViewById(R.id.team_add_user_list);
        setParticipantsList();


        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // view type 2: "add people" button row, view type 1: added member row
                if (adapter.getItemViewType(position) == 2) {
                    Intent intent = new Intent(view.getContext(), SearchInviteesActivity.class);
                    intent.removeExtra("SELECTED_CONTACTS");
                    ArrayList<ContactItem> selected = new ArrayList<>();
                    ArrayList<ContactItem> exclude = new ArrayList<>();
                    // New participants are sent to the search screen as SELECTED_CONTACTS and
                    // already added ones as EXCLUDE_CONTACTS, each copied field by field into a
                    // ContactItem of type PRILATIA_CONTACTS.
                    for (Participant p : viewModel.getNewParticipants()) {
                        ContactItem ci = new ContactItem();
                        ci.emailAddress = (p.email);
                        ci.lastname = (p.lastname);
                        ci.firstname = (p.firstname);
                        ci.imagePath = (p.imagePath);
                        ci.phoneNumber = (p.phone);
                        ci.userId = p.userId;
                        ci.type = ContactItemType.PRILATIA_CONTACTS;
                        selected.add(ci);
                    }
                    for (Participant p : viewModel.getAddedParticipants()) {
                        ContactItem ci = new ContactItem();
                        ci.emailAddress = (p.email);
                        ci.lastname = (p.lastname);
                        ci.firstname = (p.firstname);
                        ci.imagePath = (p.imagePath);
                        ci.phoneNumber = (p.phone);
                        ci.userId = p.userId;
                        ci.type = ContactItemType.PRILATIA_CONTACTS;
                        exclude.add(ci);
                    }
                    // The Parcelable[] cast picks the array overload of putExtra, because a
                    // ContactItem[] would also match the Serializable overload.
                    intent.putExtra("SELECTED_CONTACTS", (Parcelable[]) selected.toArray(new ContactItem[selected.size()]));
                    intent.removeExtra("EXCLUDE_CONTACTS");
                    intent.putExtra("EXCLUDE_CONTACTS", (Parcelable[]) exclude.toArray(new ContactItem[exclude.size()]));
                    startActivityForResult(intent, INVITEES_REQUEST_CODE);
                } else if (adapter.getItemViewType(position) == 1) {

                    // remove index as the lists are concatenated
                    position -= viewModel.getHostParticipants().size();

                    // Example: with two host participants, a tap at position 3 becomes index 1 of
                    // the added list.
                    Participant participant = viewModel.getAddedParticipants().get(position);

                    // The shown name is "Ann Lee" when both names are set, "Ann" when the last
                    // name is empty or the text "null", and the email when the first name is
                    // missing or "null".
                    String name;
                    if (participant.firstname != null
                            && !participant.firstname.equals("")
                            && !participant.firstname.equals("null")) {
                        if (participant.lastname != null
                                && !participant.lastname.equals("")
                                && !participant.lastname.equals("null")) {
                            name = participant.firstname + " " + participant.lastname;
                        } else {
                            name = participant.firstname;
                        }
                    } else {
                        name = participant.email;
                    }

                    // Stored before the sheet opens because the admin and delete actions in
                    // onReturnButton go to the view model without passing a participant.
                    viewModel.setSelectedParticipant(participant);

                    EditUserBottomSheetFragment bottomSheetFragment = EditUserBottomSheetFragment.newInstance(name, participant.teamAdmin, participant.imagePath);
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

                }
            }
        });

        if (viewModel.getActivityType() == TYPE_CREATE) {
            nextButton = (Button) findViewById(R.id.team_add_user_next_button);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    pushCreateTeamMethodsActivity();
                }
            });
            nextButton.setVisibility(View.VISIBLE);
        }

        if (viewModel.getActivityType() == TYPE_EDIT) {
            saveButton = (Button) findViewById(R.id.team_add_user_save_button);
            // The Save button starts grey and disabled until enableSaveButton runs after a change;
            // both buttons submit through pushCreateTeamMethodsActivity.
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.black_quaternary));
            saveButton.setEnabled(false);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    pushCreateTeamMethodsActivity();
                }
            });
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attaches the view that onPause detached.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        viewModel.onViewDetached();
    }

    /**
     * Enable the save button - i.e. when a change has been detected.
     */
    public void enableSaveButton() {
        // saveButton is null in create mode, so this does nothing there.
        if (saveButton != null) {
            saveButton.setTextColor(ContextCompat.getColor(TeamAddUserActivity.this, R.color.black_secondary));
            saveButton.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // onActivityResult runs before onResume, so the view must be re-attached here before the
        // view model is used.
        viewModel.onViewAttached(this);

        // Any returning result enables Save, even a cancelled invitee search.
        enableSaveButton();

        if (requestCode == INVITEES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only an OK result merges the picked invitees, after which the list is rebuilt to
                // show them.
                viewModel.returnedFromInviteeSelection(data);
                setParticipantsList();
            }
        } else if (requestCode == TeamProfileFormActivity.TEAM_PROFILE_INPUT_ACTIVITY) {
            // Returning from the profile form shows the loading screen and asks the view model to
            // reload the team members.
            showLoadingScreen();
            viewModel.getTeamMember();
        }
    }

    @Override
    public void onBackPressed() {

        // The caller gets "user" and "saved" with RESULT_OK on this path, including the home
        // arrow; inside a parent activity the result is set on the parent instead.
        Intent intent = createReturnIntent();
        setResult(RESULT_OK, intent);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    private Intent createReturnIntent() {
        Intent intent = new Intent();

        intent.putExtra("user", viewModel.getUser());
        intent.putExtra("saved", viewModel.getSaved());

        return intent;
    }

    /**
     * Enables Save, passes the admin flag to the view model and redraws the rows without replacing
     * the adapter.
     */
    private void setAdminButtonClicked(boolean admin) {

        enableSaveButton();

        viewModel.setAdmin(admin);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removal changes the list length, so the adapter is rebuilt rather than only notified.
     */
    private void removeMemberButtonClicked() {

        enableSaveButton();

        viewModel.removeMemberFromParticipantsList();
        setParticipantsList();
    }

    private void pushCreateTeamMethodsActivity() {
        // Only asks the view model to add the participants; navigation is left to
        // moveToNextActivity.
        viewModel.addParticipantsToTeam();
    }

    @Override
    public void moveToNextActivity() {
        // Edit mode returns to the caller through setIntent; create mode hides the loader and
        // opens the profile input page for the team.
        if (viewModel.getActivityType() == TYPE_EDIT) {
            setIntent();
        } else {
            hideLoadingScreen(false);
            OptixNavUtils.Organizations.showProfileInputPage(this, viewModel.getTeam());
        }
    }

    /**
     * Open the team overview when creating, otherwise return to the caller.
     */
    private void setIntent() {
        // With TYPE_CREATE this opens TeamOverviewActivity with FLAG_ACTIVITY_CLEAR_TOP, which
        // removes activities above an existing overview in the task, and sets "create"; otherwise
        // it returns through onBackPressed.
        if (viewModel.getActivityType() == TYPE_CREATE) {
            Intent intent = new Intent(this, TeamOverviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("user", viewModel.getUser());
            intent.putExtra("create", true);
            startActivity(intent);
        } else {
            onBackPressed();
        }
    }

    /**
     * Update Participants list.
     */
    @Override
    public void setParticipantsList() {

        // Host and added participants go to the adapter separately; the click handler treats
        // added-member rows as coming after the host rows.
        adapter = new TeamUserListAdapter(this, viewModel.getAddedParticipants(), viewModel.getHostParticipants(), true);
        userListView.setAdapter(adapter);
    }

    @Override
    public void onReturnButton(final EditUserBottomSheetFragment fragment,
                               final EditUserBottomSheetFragment.ButtonClicked buttonClicked) {

        // Any other button value is ignored.
        if (buttonClicked == EditUserBottomSheetFragment.ButtonClicked.SetAdminButton) {
            setAdminButtonClicked(true);
        } else if (buttonClicked == EditUserBottomSheetFragment.ButtonClicked.SetRevokeAdminButton) {
            setAdminButtonClicked(false);
        } else if (buttonClicked == EditUserBottomSheetFragment.ButtonClicked.DeleteButton) {
            removeMemberButtonClicked();
        }
    }

    @Override
    public void showRefreshing(final boolean refreshing, final boolean userAction) {
        if (refreshing) {
            showLoadingScreen(userAction);
        } else {
            hideLoadingScreen(userAction);
        }
    }

    @Override
    public void showError(final int errorCode,
                          @NonNull final String user_title,
                          @NonNull final String user_message) {
        // Title and message are joined with a space into one long toast; errorCode is not shown.
        Toast.makeText(this, user_title + " " + user_message, Toast.LENGTH_LONG).show();
    }
}
