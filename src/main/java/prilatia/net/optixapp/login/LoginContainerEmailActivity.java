/*
 * Email-entry login screen for the container app. It takes an address typed by the user, or the
 * email and profile from a Facebook, Google or LinkedIn sign-in, stores them in a
 * VenueSelectorViewModel, and asks that model to check membership. The model answers through this
 * activity's View methods, which show a venue list, the next login step, onboarding, an error
 * dialog or a new-member bottom sheet. The model is attached to the activity in onResume and
 * detached in onPause. All three social authenticators share one callback, and onActivityResult
 * sends sign-in results back to them.
 */
package prilatia.net.optixapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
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

public class LoginContainerEmailActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {

    private TextInputWithHelperLabelLayout emailTextFieldLayout;
    private TextInputEditText emailTextField;

    /**
     * Holds the current email and social user info for every callback. It is created in onCreate,
     * so each lifecycle method and View method assumes onCreate has already run.
     */
    private VenueSelectorLifecycle.ViewModel viewModel;

    @Inject
    VenueRepository venueRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    PlansRepository plansRepository;

    @Inject
    PrilatiaApplication app;

    @Inject
    AuthManager authManager;

    /**
     * These are assigned in setupSocialLogin at the end of onCreate, and onActivityResult relies
     * on them being set.
     */
    private FacebookAuthenticator facebookAuthenticator;
    private GoogleAuthenticator googleAuthenticator;
    private LinkedinAuthenticator linkedinAuthenticator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must be set before super.onCreate so that the base class's onCreate already sees
        // false.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);
        PrilatiaApplication.appComponent(this).inject(this);

        // Android accepts window features only before setContentView, so this call must stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setAllowTermsAndConditionsCheck(false);

        setContentView(R.layout.activity_container_login_email);

        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager);
        // A cached address pre-fills the field. When none is cached, the model keeps its own
        // value. Any email saved in the instance state replaces this later, in
        // onRestoreInstanceState.
        String emailCache = APIAuthService.getCachedEmailAddress(this);
        if (emailCache != null) {
            viewModel.setEmail(emailCache);
        }


        emailTextFieldLayout = findViewById(R.id.emailTextFieldLayout);
        emailTextField = findViewById(R.id.emailTextField);
        emailTextField.setText(viewModel.getEmail());

        //terms and conditions
        TextView textView = findViewById(R.id.terms_textview);
        String termsAndConditionsContainerAppLink = TermsUtil.getContainerLoginTermsText(true);
        // Html.fromHtml turns the terms markup into styled text, and LinkMovementMethod makes its
        // links respond to taps.
        textView.setText(Html.fromHtml(termsAndConditionsContainerAppLink));
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A previous validation error is cleared before the new input is checked, so an
                // error appears only for the current attempt.
                emailTextFieldLayout.setError(null);
                emailTextFieldLayout.setHelperTextEnabled(true);

                EditText emailEditText = findViewById(R.id.emailTextField);
                String userEmail = emailEditText.getText().toString();

                // If the address passes the pattern check, social user info is cleared so that an
                // earlier social sign-in does not carry into this plain-email attempt. The same
                // membership check as the social path then runs.
                if (AppUtil.validateEmailStringPattern(userEmail)) {
                    viewModel.setEmail(userEmail);
                    viewModel.setSocialUserInfo(null);
                    checkRequestMembership();
                } else {
                    // On invalid input the error text is shown under the field and no request is
                    // made.
                    emailTextFieldLayout.setError(getString(R.string.loginEmailActivity_description));

                }
            }
        });
        //Goes to next page when login key on keyboard is clicked
        emailTextField.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // A hardware Enter key (event is non-null) or the IME Done action both
                        // submit; returning true consumes the action. Once the key's down event
                        // is consumed its up event comes here too; only the down event submits.
                        if ((event != null
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

                            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                                nextButton.performClick();
                            }
                            return true;
                        }

                        return false;
                    }
                });

        // This has to run after setContentView, because it looks up the social button views by id.
        setupSocialLogin();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The model gets the view only while the activity is resumed, and onPause detaches it.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The email is saved under the key "email", which onRestoreInstanceState reads back.
        outState.putString("email", viewModel.getEmail());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        viewModel.setEmail(savedInstanceState.getString("email"));
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> venueList) {
        // a single venue is opened directly, otherwise the user picks one from the list
        if (venueList.size() == 1) {
            // With exactly one venue, its venueId goes straight to the model. An empty list takes
            // the else branch and opens the list page.
            viewModel.openNextActivity(venueList.get(0).venueId);

        } else {

            // The loading screen is hidden before navigation so it does not stay over the list
            // page.
            showFullRefreshing(false, false);
            OptixNavUtils.Login.showUserVenueList(this, viewModel.getEmail(), viewModel.getSocialUserInfo());
        }
    }


    /// SOCIAL LOGIN
    private void setupSocialLogin() {
        // One callback serves all three providers. A successful sign-in copies the email and the
        // whole user info into the model, then runs the same membership check as the email button.
        SocialAuthenticator.SocialCallback socialCallback = new SocialAuthenticator.SocialCallback() {
            @Override
            public void LoggedIn(SocialLoginUserInfo userInfo) {
                viewModel.setEmail(userInfo.getEmail());
                viewModel.setSocialUserInfo(userInfo);

                checkRequestMembership();


            }

            @Override
            public void LogInFailed(String errorMessage) {
                Toast.makeText(LoginContainerEmailActivity.this, errorMessage, Toast.LENGTH_LONG).show();


            }
        };
        View socialContainer = findViewById(R.id.social_login_buttons_container);
        // The social button container is made visible in code before its buttons are wired.
        socialContainer.setVisibility(View.VISIBLE);
        FloatingActionButton facebookButton = findViewById(R.id.facebook_login);
        SocialHelper socialHelper = ((PrilatiaApplication) getApplication()).getSocialHelper();
        facebookAuthenticator = socialHelper.facebook(this, socialCallback);
        facebookButton.setOnClickListener(facebookAuthenticator.loginClickListener());

        FloatingActionButton googleButton = findViewById(R.id.google_login);
        googleAuthenticator = socialHelper.google(this, socialCallback);
        googleButton.setOnClickListener(googleAuthenticator.loginClickListener());

        FloatingActionButton linkedinButton = findViewById(R.id.linkedin_login);
        linkedinAuthenticator = socialHelper.linkedin(this, socialCallback);
        linkedinButton.setOnClickListener(linkedinAuthenticator.loginClickListener());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results go only to Facebook's callback manager, and the method returns, so
        // neither Google nor LinkedIn sees them.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            facebookAuthenticator.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Google sign-in request code
        if (requestCode == GoogleAuthenticator.GOOGLE_SIGN_IN) {
            googleAuthenticator.onActivityResult(requestCode, resultCode, data);
        }
        // LinkedIn receives every non-Facebook result, including Google sign-in's.
        linkedinAuthenticator.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void showNextActivity(LoginUserStatus status) {
        // The final true and the current login state from authManager are passed to the base flow
        // together with the model's email and social info.
        super.showNextLoginFlow(status, viewModel.getEmail(), viewModel.getSocialUserInfo(), authManager.isLoggedIn(), true);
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
        showFullRefreshing(false, false);
        // The switching-venue id is reset to -1 before onboarding starts at page index 0.
        PersistenceUtil.setSwitchingVenueId(this, -1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);

    }

    @Override
    public void showRefreshing(boolean refreshing) {
        // Plain refreshing always uses the full loading screen, never animated.
        showFullRefreshing(refreshing, false);
    }


    @Override
    public void showFullRefreshing(boolean refreshing, boolean animated) {
        if (refreshing) {
            showLoadingScreen(animated);
        } else {
            hideLoadingScreen(animated);
        }
    }

    @Override
    public void showError(int code, @Nullable String message, @Nullable String additionalData) {
        // The loading screen is hidden even when the activity is not resumed. The dialog is then
        // skipped in that case, so no dialog opens over a paused screen.
        showFullRefreshing(false, false);
        if (!isActivityResumed()) {
            return;
        }

        // The OK button's Runnable is empty, so pressing it runs no extra code.
        ApiErrorDialogButton negativeButton = new ApiErrorDialogButton(
                getString(R.string.apiError_OK),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });

        // The constructor call alone builds the dialog. The object is not kept, and the other
        // button and option slots are null.
        new ApiErrorDialogUtil(
                this,
                code,
                message,
                additionalData,
                null,
                negativeButton,
                null,
                null,
                null);
    }

    ///API calls
    // first step  in login. check if user member of venue,
    public void checkRequestMembership() {
        // This is the shared entry point for both the email button and the social callback. It
        // passes -1 to the model's membership check.
        viewModel.checkMembership(-1);

    }
    @Override
    public void loginFromNewMemberBottomFragment() {
        viewModel.containerAppLogin();

    }

    @Override
    public void openNewMemberBottomFragment() {
        NewMemberBottomFragment bottomSheetDialogFragment = NewMemberBottomFragment.newInstance(viewModel.getEmail());

        String tag = "new_member_bottom_fragment";
        // The tag lookup stops a second copy of the sheet from opening if this is called again
        // while one is showing. A new fragment is still created on each call and is simply
        // dropped.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            bottomSheetDialogFragment.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void openNewMemberInvitedBottomFragment() {

        NewMemberInvitedBottomFragment bottomSheetDialogFragment = NewMemberInvitedBottomFragment.newInstance(viewModel.getEmail());

        String tag = "new_member_invited_bottom_fragment";
        // This uses the same duplicate guard as the new-member sheet, under its own tag.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            bottomSheetDialogFragment.show(getSupportFragmentManager(), tag);
        }
    }

}
