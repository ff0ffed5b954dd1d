package prilatia.net.optixapp.activities;

import android.content.Intent;
import android.os.Bundle;

import javax.annotation.Nullable;
import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.login.LoginFlowUtil;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Launcher and splash screen. While it shows, MainActivityViewModel loads the venue (or learns that
 * one must be picked) and, for a logged-in user, checks the app version and the onboarding state.
 * The screen then routes to venue selection, the intro or login screens, the update prompt,
 * self-onboarding, a deep link the app was opened with, or HomeActivity, and finishes.
 */
public class MainActivity extends GenericActivity implements MainActivityLifecycle.View {

    @Inject
    VenueRepository venueRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    PlansRepository plansRepository;

    @Inject
    AuthManager authManager;

    private MainActivityLifecycle.ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This screen is where the venue data gets loaded, so the base activity must not restart
        // the app here for lack of it.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);

        // Injection must run before the view model is built from the repositories.
        getAppComponent().inject(this);

        // The accepted terms version is only known after the health check, so the terms screen is
        // left to the screens that follow.
        setAllowTermsAndConditionsCheck(false);

        hideActionAndtitleBar();
        setContentView(R.layout.activity_main);

        // The launch intent may carry network_switching_venue_id, which preselects that venue.
        viewModel = new MainActivityViewModel(
                PrilatiaApplication.instance(this),
                venueRepository,
                userRepository,
                paymentRepository,
                plansRepository,
                authManager,
                getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaching starts the bootstrap; detaching in onPause cancels what is still running.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        viewModel.onViewDetached();
    }

    // **********************************************
    // * MainActivity lifecycle overrides
    // **********************************************

    @Override
    public void showOrganizationSelection() {
        if (authManager.isLoggedIn()) {
            // A logged-in user gets here only with a venue switch pending: back to their venues,
            // as GenericActivity.switchVenue opens them.
            OptixNavUtils.Login.showUserVenueList(this, APIAuthService.getCachedEmailAddress(this), null);
        } else if (!PersistenceUtil.isOnboardingFinished(this)) {
            // First start: the intro ends on the login screen that fits the venue.
            OptixNavUtils.Login.showWelcomeScreen(this);
        } else {
            OptixNavUtils.Login.showContainerAppLoginScreen(this);
        }
        finish();
    }

    @Override
    public void secondStep() {
        if (authManager.isLoggedIn()) {
            viewModel.healthCheck();
            return;
        }

        if (!PersistenceUtil.isOnboardingFinished(this)) {
            OptixNavUtils.Login.showWelcomeScreen(this);
        } else {
            startActivity(getLoginIntent());
        }
        finish();
    }

    @Override
    public void showError(int code, String message, String detail) {
        // Retry starts the bootstrap over, since the failure may have been the venue or the
        // health check.
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry),
                new Runnable() {
                    @Override
                    public void run() {
                        viewModel.onViewDetached();
                        viewModel.onViewAttached(MainActivity.this);
                    }
                });

        new ApiErrorDialogUtil(this, code, message, detail, null, retryButton);
    }

    @Override
    public void showUpdateRequired(@Nullable AlertWebview alertWebview) {
        // The splash stays underneath, so coming back runs the check again.
        if (alertWebview != null) {
            OptixNavUtils.Misc.openCustomExtensions(this, alertWebview.getUrl(), alertWebview.getTitle(), false);
        } else {
            OptixNavUtils.Misc.openUpgradeRequiredScreen(this);
        }
    }

    @Override
    public void continueToApp(UserDetail userDetail) {
        // A link the app was opened with is followed now that venue and user are ready; otherwise
        // the user lands on home.
        if (!OptixNavUtils.navigateFromDeepLink(this, getIntent())) {
            OptixNavUtils.navigateToHomeAndClearStack(this);
        }
        finish();
    }

    @Override
    public void nextActivity(OnBoardingAssets onBoardingAssets) {
        // Same entry into self-onboarding as right after a login.
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, OptixNavUtils.OnBoarding.LOGIN_COMPLETE, onBoardingAssets);
        finish();
    }

    // **********************************************
    // * MainActivity private.
    // **********************************************

    /**
     * The login screen of a single venue: SSO venues go to the method selection when email or
     * social sign-on is also allowed, else straight to SSO; any other venue gets the email login.
     */
    private Intent getLoginIntent() {
        if (LoginFlowUtil.isSsoSignOn(APIVenueService.venue)) {
            if (APIVenueService.venue.emailSignOn || APIVenueService.venue.socialSignOn) {
                return new Intent(this, LoginMethodSelectionActivity.class);
            }
            return new Intent(this, LoginSsoActivity.class);
        }
        return new Intent(this, LoginEmailActivity.class);
    }
}
