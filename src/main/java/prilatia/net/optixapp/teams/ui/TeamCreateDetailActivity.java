/*
 * Collects a name for a new team, asks the view model to create it, and then moves the user to the
 * next setup screen. onCreate builds a TeamCreateDetailViewModel over the injected TeamRepository
 * and attaches this activity as its view. onResume attaches it again and onPause detaches it. The
 * next button, or the keyboard's done action, stores the typed name in the view model and calls
 * createTeam only when the name is not blank. The view model answers through teamAdded,
 * showRefreshing and showError, and teamAdded picks the payment-methods screen or the add-user
 * screen; coming back from either is handled in onActivityResult.
 */
package prilatia.net.optixapp.teams.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.teams.TeamRepository;

public class TeamCreateDetailActivity extends GenericActivity implements TeamCreateDetailLifecycle.View{

    /**
     * Built in onCreate and used by every handler below; its team holds the name set in
     * pushNextActivity.
     */
    private TeamCreateDetailLifecycle.ViewModel viewModel;
    @Inject TeamRepository teamRepository;


    EditText editTeamName;
    Button nextButton;

    /**
     * Request codes for the two screens started in teamAdded; onActivityResult treats both the
     * same way.
     */
    public static final int CREATE_PAYMENT_METHOD = 495;
    public static final int CREATE_USER_LIST = 496;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create_detail);
        // Injection has to come before the view model is built, since teamRepository is null until
        // then.
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new TeamCreateDetailViewModel(
                PrilatiaApplication.instance(this),
                teamRepository);
        viewModel.onViewAttached(this);
        setupDefaultToolbar(getString(R.string.TeamCreateDetail_toolbar));

        editTeamName = findViewById(R.id.team_create_detail_editName);

        //Let the keyboard's "done" action trigger the next button
        editTeamName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; returning false leaves any other action to the
                // system. nextButton is assigned further down in onCreate, before any editor
                // action can arrive.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextButton.performClick();
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        // Focuses the name field and shows the keyboard as soon as the screen opens.
        manuallyOpenKeyboard(true);

        nextButton = findViewById(R.id.team_create_detail_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manuallyOpenKeyboard(false);
                pushNextActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    private void manuallyOpenKeyboard(boolean open){
        // If getSystemService gives null, the keyboard is left as it is.
        InputMethodManager manager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        if (open) {
            editTeamName.requestFocus();
            // toggleSoftInput flips the keyboard state, so this expects the keyboard to be hidden
            // when called; SHOW_FORCED shows it without a tap on the field.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            // Hiding needs the window token of a view in this window, so the name field's token is
            // used.
            manager.hideSoftInputFromWindow(editTeamName.getWindowToken(),0);
        }
    }

    private void pushNextActivity(){
        // The raw, untrimmed text goes into the view model's team, and the check below reads it
        // back from there.
        viewModel.setTeamName(editTeamName.getText().toString());

        // isEmpty covers null and "" and runs first, so trim is never called on null. trim catches
        // names made only of whitespace: "   " trims to "", which shows the toast and creates
        // nothing.
        if(TextUtils.isEmpty(viewModel.getTeam().name) || "".equals(viewModel.getTeam().name.trim())) {
            Toast.makeText(getApplicationContext(), "No name given.", Toast.LENGTH_SHORT).show();
        }else {
            viewModel.createTeam();
            // The button is disabled to block a second create while the first is pending.
            // teamAdded() and showError() enable it again.
            nextButton.setEnabled(false);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, so it gets the same keyboard close and
        // result.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from either screen, with any result code, the keyboard opens again, the view
        // is attached again (onActivityResult runs before onResume) and the view model is asked to
        // delete the team.
        if(requestCode == CREATE_USER_LIST || requestCode == CREATE_PAYMENT_METHOD){
            //Reopen the keyboard on return
            manuallyOpenKeyboard(true);
            viewModel.onViewAttached(this);
            viewModel.deleteTeam();
        }
    }

    @Override
    public void onBackPressed()
    {
        //Close the keyboard
        manuallyOpenKeyboard(false);
        Intent returnIntent = new Intent();
        // Inside a parent activity the result goes to the parent. In both cases it is RESULT_OK
        // with an empty intent.
        if (getParent() == null) {
           setResult(Activity.RESULT_OK,returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK,returnIntent);
        }
        finish();
    }

    @Override
    public void teamAdded(){
        //If venue awaits user defined payment methods, go to that activity
        if(!hasSpeciality("speciality.payment_methods_disabled") && APIVenueService.venue.payoutGateway.payoutMethodAvailable()) {
            Intent intentPayment = PaymentMethodsActivity.Companion.getStartingIntent(this, viewModel.getTeam(), viewModel.getTeam().organizationId, MainOptionItem.MainOptionItemType.AdminTeam, 1, null);
            startActivityForResult(intentPayment, CREATE_PAYMENT_METHOD);
        }else{  //Else go to TeamAddUserActivity directly
            Intent intentAddUser = TeamAddUserActivity.getStartingIntent(this, null, viewModel.getTeam(),null, TeamAddUserActivity.TYPE_CREATE);
            startActivityForResult(intentAddUser, CREATE_USER_LIST);
        }
        // Enables next again so that another create can start after the user comes back from the
        // next screen.
        nextButton.setEnabled(true);
    }

    @Override
    public void showRefreshing(boolean isRefreshing, boolean animated) {
        if(isRefreshing) {
            showLoadingScreen(animated);
        } else {
            hideLoadingScreen(animated);
        }
    }

    @Override
    public void showError(int errorCode, @NonNull String title, @NonNull String message) {
        Toast.makeText(this, title + " " + message, Toast.LENGTH_LONG).show();
        // Lets the user try again after a failed create.
        nextButton.setEnabled(true);
    }
}
