package prilatia.net.optixapp.onboarding.onBoardingPlan;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface PlanOnboardingLifecycle {
    interface View extends Lifecycle.View {

        /**
         * Show card view layout
         */
        void showCardLayout(ArrayList<MemberPlan> planArrayList);

        /**
         * Show a screen covering content, this will prevent user interaction with the application.
         *
         * This will be particularly useful to display a loading screen.
         */
        void showRefreshing(boolean refreshing, boolean writingApi);

        /**
         * Reports an API failure by code, message and detail.
         */
        void showError(int code, String message, String detail);

    }

    interface ViewModel extends Lifecycle.ViewModel {

        void initState(Intent intent);

        OnBoardingAssets getOnBoardingAssets();

        /**
         * Put data in the {@code outState} to be able to restore it during initialisation
         * on recreation of an object after android destroyed the appliaction in background
         *
         * @param outState save data into this object
         */
        void saveState(Bundle outState);

        /**
         * Stores the list reference the card pager and dots are built from.
         */
        void setPublicPlanList(ArrayList<MemberPlan> planArrayList);

        ArrayList<MemberPlan> getPublicPlanList();

        /**
         * Position indexes the public plan list, so it must lie within that list's bounds.
         */
        void setSelectedPlan(int position);

        MemberPlan getSelectedPlan();


    }
}
