/*
 * Declares the contract between the onboarding overview screen and its view model. The view model
 * saves and restores state, builds the list of onboarding steps from OnBoardingAssets, and drives
 * the plan, payment and finish actions. The view redraws that list, shows errors and refresh
 * progress, and reacts to adding a card.
 */
package prilatia.net.optixapp.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.model.PayoutGateway;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface OnboardingOverviewLifecycle {

    interface ViewModel extends Lifecycle.ViewModel {
        void saveState(Bundle outState);

        void initState(Intent intent);

        boolean getActiveOnBoarding();

        void setSavedCustomProperties(ArrayList<CustomProperty> savedCustomProperties, UserDetail userDetail, boolean forDisplayOnly);

        OnBoardingAssets getOnBoardingAssets();

        ArrayList<OnBoardingOptionItem> getOnBoardingOptionItems(OnBoardingAssets onBoardingAssets);

        boolean isOnBoardingDone(OnBoardingAssets onBoardingAssets);

        void setSelectedPlan(MemberPlan memberPlan);

        void finishOnboarding(Context context);

        void getPayoutMethods();

        void loadPaymentMethods();
    }

    /**
     * Screen-side callbacks; refreshListView takes the same OnBoardingOptionItem list type that
     * the view model's getOnBoardingOptionItems returns.
     */
    interface View extends Lifecycle.View {
        void refreshListView(ArrayList<OnBoardingOptionItem> onBoardingOptionItems);

        void showError(int loadingCode, String errorString, String titleString);

        void showRefreshing(boolean showRefresh, boolean pullRefresh);

        void addCardPressed(PayoutGateway savedPayoutGateway);
    }
}
