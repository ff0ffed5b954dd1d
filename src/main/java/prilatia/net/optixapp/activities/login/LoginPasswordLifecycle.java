/*
 * Contract between the password screen and its view model. The view receives progress, error and
 * next-screen calls, and the view model exposes the steps the activity triggers after login.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;

import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * View and ViewModel definition for {@link LoginPasswordActivity} to follow.
 */

public interface LoginPasswordLifecycle {


    interface View extends Lifecycle.View {

        void showRefreshing(boolean showRefreshing, boolean isAnimated);

        void showError(int errorCode, String message, String detail);

        void nextActivity(OnBoardingAssets assets);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        void getOnBoardingExtraAssets();

        /**
         * Entry point used after the showcase admin-venue lookup. The implementation ends by
         * calling prepareAppAssets.
         */
        void loadVenue();

        void prepareAppAssets();

        void saveState(Bundle outState);
    }

}
