/*
 * Handles the password step of login. It reads the email from the starting intent, sends the email
 * and password through APIAuthService, and on success hands over to LoginPasswordViewModel, which
 * loads locations and then either starts onboarding or opens home. For a showcase venue it first
 * fetches the user's admin venues, selects the first one, and then calls the view model's
 * loadVenue before assets are prepared. The activity is the listener for both API services and the
 * view model's View. It attaches in onCreate and onResume and detaches in onPause, so view-model
 * progress and errors reach it only while attached.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

/**
 * Login screen where the user enters the password for the given email.
 */
public class LoginPasswordActivity extends LoginBaseActivity implements APIAuthService.APIAuthService_Login,
                                                                        APIVenueService.APIVenueService_GetUserAdminVenues,
                                                                        LoginPasswordLifecycle.View {

    /**
     * Built in onCreate from the injected repositories. The activity attaches to it and detaches
     * from it as its own lifecycle changes.
     */
    private LoginPasswordLifecycle.ViewModel viewModel;

    /**
     * Filled by getAppComponent().inject in onCreate. These fields are null before that call.
     */
    @Inject
    VenueRepository venueRepository;
    @Inject
    UserRepository userRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;

    /**
     * Sends the login request; this activity receives the success and failure callbacks.
     */
    private APIAuthService service;
    /**
     * Built with the application context. Only the showcase branch of a successful login uses it.
     */
    private APIVenueService venueService;

    // Stored values
    private String email;
    /**
     * Read from the text field on each login or forgot-password tap.
     */
    private String password;
    private User user;

    // View objects
    private TextInputWithHelperLabelLayout passwordTextFieldLayout;
    private TextInputEditText passwordTextField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the view model is constructed, because the repositories
        // passed to it are set here.
        getAppComponent().inject(this);

        service = new APIAuthService(this);
        setContentView(R.layout.activity_login_password);
        viewModel = new LoginPasswordViewModel(PrilatiaApplication.instance(this),
                                               venueRepository,
                                               userRepository,
                                               paymentRepository,
                                               plansRepository);
        // Attaching here lets login callbacks that arrive before onResume already reach the view
        // model with a view.
        viewModel.onViewAttached(this);

        venueService = new APIVenueService(getApplicationContext());

        setAllowTermsAndConditionsCheck(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        loadVenueLogo(R.id.logoImageView);

        // Grab the email from the starting intent.
        email = intent.getStringExtra("email");

        passwordTextFieldLayout = (TextInputWithHelperLabelLayout) findViewById(R.id.passwordTextFieldLayout);
        passwordTextField = (TextInputEditText) findViewById(R.id.passwordTextField);
        passwordTextField.setText(password);
        final LoginPasswordActivity delegate = this;
        passwordTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Because && binds tighter than ||, login runs either on a non-null Enter key
                // event or on the IME Done action, whatever the event. Returning false lets the
                // default editor handling continue.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                    login(delegate);
                }
                return false;
            }
        });

        final Button loginButton = ((Button) findViewById(R.id.login_button));
        loginButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               login(delegate);
                                           }
                                       });

        // Forgot password
        final Button forgotPasswordButton = (Button) findViewById(R.id.forgot_password_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        passwordTextFieldLayout.setError(null);
                                                        // Only the email is passed to the forgot-password
                                                        // screen; the password read here stays in this
                                                        // activity.
                                                        password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();

                                                        Intent intent = new Intent(forgotPasswordButton.getContext(), LoginForgotPasswordActivity.class);
                                                        intent.putExtra("email", email);
                                                        startActivity(intent);
                                                    }
                                                });
    }

    /**
     * Clears any previous inline error, shows the loading screen, then starts the request. The
     * loading screen stays up until apiAuthService_LoginFailed or the view model's flow hides it.
     */
    public void login(LoginPasswordActivity delegate) {
        passwordTextFieldLayout.setError(null);
        password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();
        showLoadingScreen();
        service.login(email, password, delegate);
    }

    @Override
    protected void startScreenRecording() {
        analytics().startScreenRecording(this, R.id.passwordTextField);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModel.saveState(outState);
        // The email is saved next to the view model's state and read back in
        // onRestoreInstanceState, which runs after onCreate has taken it from the intent.
        outState.putString("email", email);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        email = savedInstanceState.getString("email");
    }

    // API Listener extension methods.

    @Override
    public void apiAuthService_LoginSuccess(User user) {
        // Showcase venues first look up the user's admin venues. The callbacks for that request
        // continue through viewModel.loadVenue. All other venues go straight to preparing assets.
        if (venueRepository.isOptixShowcase()) {
            venueService.getUserAdminVenue(this);
        } else {
            viewModel.prepareAppAssets();
        }

        // Tracked on every successful login, whichever branch was taken.
        analytics().trackLogin("password");
    }

    @Override
    public void apiAuthService_LoginFailed(int code, String message, String detail) {
        // Code 402 is shown inline under the password field. Every other code is passed with its
        // message and detail to ApiErrorDialogUtil.
        if (code == 402) {
            // Show the message in the text field
            passwordTextFieldLayout.setError(message);
        } else {
            ApiErrorDialogUtil dialog = new ApiErrorDialogUtil(this, code, message, detail, null, null, null, null);
        }
        // In both cases the loading screen started in login is hidden without animation, so the
        // user can try again.
        hideLoadingScreen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attaching gives the view model this view again and a new CompositeDisposable after
        // onPause cleared the old one.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detaching cancels the view model's pending location and onboarding requests and nulls
        // its view.
        viewModel.onViewDetached();
    }

    @Override
    public void nextActivity(OnBoardingAssets assets) {
        // Opens onboarding with the assets the view model fetched, then removes the loading
        // screen.
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, assets);

        hideLoadingScreen(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // MVVM Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void showRefreshing(boolean showRefreshing, boolean isAnimated) {
        if (showRefreshing) {
            showLoadingScreen(isAnimated);
        } else {
            hideLoadingScreen(isAnimated);
        }
    }

    @Override
    public void showError(int errorCode, String message, String detail) {
        // Dialogs are only shown while the activity is resumed; errors that arrive at other times
        // are dropped.
        if (!isActivityResumed()) {
            return;
        }

        // The Retry button asks the view model to fetch the onboarding assets again.
        ApiErrorDialogButton buttonLeft = new ApiErrorDialogButton(getString(R.string.apiError_Retry),
                                                                   new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           viewModel.getOnBoardingExtraAssets();
                                                                       }
                                                                   });

        ApiErrorDialogUtil dialog = new ApiErrorDialogUtil(this,
                                                           errorCode,
                                                           message,
                                                           detail,
                                                           null,
                                                           buttonLeft);
    }

    @Override
    public void apiVenueService_GetUserAdminVenueSuccess(ArrayList<Venue> venues) {
        hideLoadingScreen(false);
        // A null or empty list leaves the stored venue unchanged. Otherwise the first venue
        // becomes the current one, and its name is shown in a toast.
        if (venues != null && venues.size() > 0) {
            venueRepository.setVenueId(venues.get(0).venueId);
            Toast.makeText(this,
                           "Venue set to: " + venues.get(0).name,
                           Toast.LENGTH_SHORT).show();
        }
        // Success and failure both continue to loadVenue, so a failed admin-venue lookup still
        // lets login proceed with the current venue.
        viewModel.loadVenue();
    }

    @Override
    public void apiVenueService_GetUserAdminVenuesFailed(int code, String message, String detail) {
        // Hides the loading screen and shows the failure message as a short toast; login then
        // continues exactly as after a success.
        hideLoadingScreen(false);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        viewModel.loadVenue();
    }
}
