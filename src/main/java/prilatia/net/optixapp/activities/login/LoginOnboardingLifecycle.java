/*
 * Declares the contract between the login onboarding screen and its view model: the view model
 * loads and prepares onboarding assets, and the view is told when to move on, show progress or
 * show an error.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;

import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface LoginOnboardingLifecycle {

    interface ViewModel extends Lifecycle.ViewModel {

        void getOnBoardingExtraAssets();

        void prepareAppAssets();

        void saveState(Bundle outState);
    }

    interface View extends Lifecycle.View {

        void nextActivity(OnBoardingAssets onBoardingAssets);

        void showRefreshing(boolean isRefreshing, boolean isApiActivity);

        void showError(int errorCode, String errorMessage, String errorDetails);
    }

}
