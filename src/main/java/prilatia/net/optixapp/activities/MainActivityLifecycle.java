package prilatia.net.optixapp.activities;

import javax.annotation.Nullable;

import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Contract between the splash screen (MainActivity) and MainActivityViewModel. The view model calls
 * View methods only while attached.
 */
public interface MainActivityLifecycle {

    interface View extends Lifecycle.View {

        /**
         * The venue to use is not known (container app, or a network with no logged-in user), so
         * the user must pick one.
         */
        void showOrganizationSelection();

        /**
         * The venue is loaded; what follows depends on whether a user is logged in.
         */
        void secondStep();

        void showError(int code, String message, String detail);

        /**
         * The app is out of date, or the server has a page to show first. A null page means the
         * plain update prompt.
         */
        void showUpdateRequired(@Nullable AlertWebview alertWebview);

        void continueToApp(UserDetail userDetail);

        /**
         * Self-onboarding is not finished; the assets say which steps remain.
         */
        void nextActivity(OnBoardingAssets onBoardingAssets);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        void getVenue();

        /**
         * Checks the app version and notifications for the logged-in user, then the onboarding
         * state and user details.
         */
        void healthCheck();

        void getPublicDetail(int userId);

        void getOnBoardingExtraAssets();
    }
}
