/*
 * Lets a user start logging in to the current venue, either by typing an email address or through
 * Facebook, Google or LinkedIn. Both routes store the email, and the social profile or null, in a
 * VenueSelectorViewModel and then call checkRequestMembership. That method asks the view model
 * either to check membership first or to go straight to the next step. The view model answers
 * through the VenueSelectorLifecycle.View callbacks at the end of the class, which open new-member
 * sheets, continue the login flow, start onboarding or show errors. The view model is attached in
 * onResume and detached in onPause.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.login.LoginContainerBaseActivity;
import prilatia.net.optixapp.login.NewMemberBottomFragment;
import prilatia.net.optixapp.login.NewMemberInvitedBottomFragment;
import prilatia.net.optixapp.login.TermsUtil;
import prilatia.net.optixapp.login.VenueSelectorLifecycle;
import prilatia.net.optixapp.login.VenueSelectorViewModel;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.social.FacebookAuthenticator;
import prilatia.net.optixapp.social.GoogleAuthenticator;
import prilatia.net.optixapp.social.LinkedinAuthenticator;
import prilatia.net.optixapp.social.SocialAuthenticator;
import prilatia.net.optixapp.social.SocialHelper;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

/**
 * Email Login page
 */
public class LoginEmailActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {

    /**
     * Wrapper around the email field; pressedLogin uses it to show the validation error and to
     * turn helper text back on.
     */
    private TextInputWithHelperLabelLayout emailTextFieldLayout;
    /**
     * The three authenticators are set only in setupSocialLogin when the social_login_enabled
     * speciality is on; otherwise they stay null.
     */
    private FacebookAuthenticator facebookAuthenticator;
    private GoogleAuthenticator googleAuthenticator;
    private LinkedinAuthenticator linkedinAuthenticator;

    /**
     * Filled by the inject call in onCreate and passed straight into the VenueSelectorViewModel
     * constructor, so they must be set before the view model is built.
     */
    @Inject PrilatiaApplication app;
    @Inject VenueRepository venueRepository;
    @Inject UserRepository userRepository;
    @Inject PaymentRepository paymentRepository;
    @Inject PlansRepository plansRepository;
    @Inject AuthManager authManager;

    /**
     * Created in onCreate. It holds the email and social user info for the whole screen, and the
     * email is carried across recreation under the "email" key in the saved-state bundle.
     */
    private VenueSelectorLifecycle.ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the view model is constructed below, because the constructor
        // reads these injected fields.
        getAppComponent().inject(this);

        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setAllowTermsAndConditionsCheck(false);

        // The Up arrow is shown only for venues with SSO sign-on; onOptionsItemSelected finishes
        // the activity on Up under the same condition.
        if (APIVenueService.venue.ssoSignOn) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_login_email);

        loadVenueLogo(R.id.logoImageView);

        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager);

        // Get cached email, if it exists
        String cachedEmailAddress = APIAuthService.getCachedEmailAddress(this);
        // A cached address overrides the view model's email. Without one, the field below is
        // filled from whatever email the view model already holds.
        if(cachedEmailAddress != null) {
            viewModel.setEmail(cachedEmailAddress);
        }

        emailTextFieldLayout = findViewById(R.id.emailTextFieldLayout);
        TextInputEditText emailTextField = findViewById(R.id.emailTextField);
        emailTextField.setText(viewModel.getEmail());

        TextView termsAndConditionsTextView = findViewById(R.id.terms_textview);
        // The terms text is built as HTML and varies with the social_login_enabled speciality;
        // LinkMovementMethod makes its links tappable.
        termsAndConditionsTextView.setText(Html.fromHtml(TermsUtil.getLoginTermsText(Specialities.with(this).hasSpeciality("social_login_enabled"))));
        termsAndConditionsTextView.setClickable(true);
        termsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedLogin();
            }
        });

        emailTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key (event non-null with KEYCODE_ENTER) or the keyboard's Done
                // action both submit by clicking Next, and returning true consumes the event; once
                // the key's down event is consumed its up event comes here too, and only the down
                // event clicks. Any other action returns false so the default editor handling runs.
                if ((event!=null && (event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) || actionId== EditorInfo.IME_ACTION_DONE) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        nextButton.performClick();
                    }

                    return true;
                }
                return false;
            }
        });

        setupSocialLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching here and detaching in onPause pairs the view model's view reference with the
        // foreground lifetime of the activity.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    private void setupSocialLogin() {
        // One callback serves all three providers. On success it replaces the view model's email
        // with the provider's, stores the social profile, shows the full loading screen and runs
        // the same membership check as email login. On failure it only shows the message as a long
        // toast.
        SocialAuthenticator.SocialCallback callback = new SocialAuthenticator.SocialCallback() {
            @Override
            public void LoggedIn(SocialLoginUserInfo userInfo) {
                viewModel.setEmail(userInfo.getEmail());
                viewModel.setSocialUserInfo(userInfo);
                showFullRefreshing(true, false);
                checkRequestMembership();
            }

            @Override
            public void LogInFailed(String message) {
                Toast.makeText(LoginEmailActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };

        // When the speciality is off, the button container keeps its layout visibility and no
        // authenticator is created.
        if (Specialities.with(this).hasSpeciality("social_login_enabled")) {
            findViewById(R.id.social_login_buttons_container).setVisibility(View.VISIBLE);
            FloatingActionButton facebookLoginButton = findViewById(R.id.facebook_login);
            SocialHelper socialHelper = ((PrilatiaApplication)getApplication()).getSocialHelper();
            facebookAuthenticator = socialHelper.facebook(this, callback);
            facebookLoginButton.setOnClickListener(facebookAuthenticator.loginClickListener());

            FloatingActionButton googleLoginButton = findViewById(R.id.google_login);
            googleAuthenticator = socialHelper.google(this, callback);
            googleLoginButton.setOnClickListener(googleAuthenticator.loginClickListener());

            FloatingActionButton linkedinLoginButton = findViewById(R.id.linkedin_login);
            linkedinAuthenticator = socialHelper.linkedin(this, callback);
            linkedinLoginButton.setOnClickListener(linkedinAuthenticator.loginClickListener());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Route the result to the relevant authenticator.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            facebookAuthenticator.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == GoogleAuthenticator.GOOGLE_SIGN_IN) {
            googleAuthenticator.onActivityResult(requestCode, resultCode, data);
        } else {
            linkedinAuthenticator.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "email" and read back in onRestoreInstanceState into the view model.
        outState.putString("email", viewModel.getEmail());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        viewModel.setEmail(savedInstanceState.getString("email"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity only for SSO venues. Otherwise it breaks out and falls
                // through to the superclass handling.
                if (APIVenueService.venue.ssoSignOn) {
                    finish();
                    return true;
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any earlier error and re-enables helper text, then checks the typed text against
     * AppUtil's email pattern. A match continues the login; anything else only shows an error
     * under the field.
     */
    public void pressedLogin() {

        emailTextFieldLayout.setError(null);
        emailTextFieldLayout.setHelperTextEnabled(true);

        TextInputEditText emailTextField = findViewById(R.id.emailTextField);

        String email = emailTextField.getText().toString();
        if (AppUtil.validateEmailStringPattern(email)) {
            viewModel.setEmail(email);
            // Clearing the social info means a profile left over from an earlier social attempt is
            // not carried into a plain email login.
            viewModel.setSocialUserInfo(null);
            checkRequestMembership();
        } else {

            // On an invalid address nothing is stored in the view model and no request is made.
            emailTextFieldLayout.setError(getString(R.string.loginEmailActivity_description));
        }
    }

    public void checkRequestMembership() {
        // With the subscription_open_membership speciality, the view model checks membership for
        // the current venue id instead of going straight to openNextActivity.
        if (Specialities.with(this).hasSpeciality("speciality.subscription_open_membership")) {
            viewModel.checkMembership(venueRepository.getVenueId());
        } else {
            viewModel.openNextActivity(venueRepository.getVenueId());
        }
    }

    @Override
    public void openNewMemberBottomFragment() {
        final NewMemberBottomFragment fragmentDialog = NewMemberBottomFragment.newInstance(viewModel.getEmail());
        // The tag lookup stops a second sheet from being shown when one with the same tag is
        // already in the fragment manager.
        if (getSupportFragmentManager().findFragmentByTag("new_member_bottom_fragment")  == null) {
            fragmentDialog.show(getSupportFragmentManager(), "new_member_bottom_fragment");
        }
    }

    @Override
    public void showNextActivity(LoginUserStatus status) {
        // Passes the view model's email and social info to the shared login flow, with both flags
        // false.
        super.showNextLoginFlow(status, viewModel.getEmail(), viewModel.getSocialUserInfo(), false, false);
    }

    @Override
    public void getOnBoardingExtraAssets() {
        viewModel.getOnBoardingExtraAssets();
    }

    @Override
    public void loginWithSocial() {
        viewModel.loginWithSocial();
    }

    @Override
    public void showOnBoardingResult(OnBoardingAssets onBoardingAssets) {
        // Hides the loading screen and resets the switching venue id to -1, then opens the first
        // onboarding page (index 0) with the fetched assets.
        showFullRefreshing(false, false);
        PersistenceUtil.setSwitchingVenueId(this, -1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }

    @Override
    public void showRefreshing(boolean show) {
        showFullRefreshing(show, false);
    }

    @Override
    public void showFullRefreshing(boolean show, boolean instantly) {
        if (show) {
            showLoadingScreen(instantly);
        } else {
            hideLoadingScreen(instantly);
        }
    }

    @Override
    public void showError(int error, String title, String message) {
        // The loading screen is hidden even when the activity is not resumed, but the error dialog
        // is built only while it is resumed.
        showFullRefreshing(false, false);

        if (!isActivityResumed())
            return;

        // The OK button's action is empty, so pressing it runs no further code here.
        ApiErrorDialogButton button = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
            }
        });
        new ApiErrorDialogUtil(this, error, title, message, getString(R.string.loginEmailActivity_login_failed), button, null, null, null);
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> venues) {
        // The venue list itself is not shown on this screen; any call only shows a long toast.
        Toast.makeText(this, getString(R.string.loginEmailActivity_no_member_request), Toast.LENGTH_LONG ).show();
    }

    @Override
    public void loginFromNewMemberBottomFragment() {
        // Login from the new-member sheet calls openNextActivity directly and does not repeat the
        // membership check.
        viewModel.openNextActivity(venueRepository.getVenueId());
    }

    @Override
    public void openNewMemberInvitedBottomFragment() {
        final NewMemberInvitedBottomFragment invitedFragmentDialog = NewMemberInvitedBottomFragment.newInstance(viewModel.getEmail());
        // Uses its own tag, so this sheet is guarded against duplicates separately from the plain
        // new-member sheet.
        if (getSupportFragmentManager().findFragmentByTag("new_member_invited_bottom_fragment")  == null) {
            invitedFragmentDialog.show(getSupportFragmentManager(), "new_member_invited_bottom_fragment");
        }
    }
}
