/*
 * Defines the contract between the plan payment confirmation screen and its view model. The view
 * model takes requests (getPlanPrice, subscribeToPlan) and state calls (initState, saveState). It
 * reports back through the View's callbacks for loading, errors, toasts, the priced invoice and
 * the next onboarding step.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface PlanPaymentConfirmationLifecycle {

    interface View extends Lifecycle.View {
        void showRefreshing(boolean refreshing, boolean withAnimation);
        void showError(int httpStatus, String errorTitle, String message);
        void showPaymentError(int httpStatus, String errorTitle, String message);
        void showToast(String message);
        void nextOnBoarding();
        void updatePaymentListLayout(MemberPlan memberPlan, Invoice invoice);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        /**
         * The activity passes proRate true when the plan starts today, and a null expiryDate when
         * there is no end date after the start.
         */
        void subscribeToPlan(int memberId, int planId, String effectiveDate, String expiryDate, boolean proRate);
        void getPlanPrice(int memberId, int planId, String effectiveDate, String expiryDate);
        void saveState(Bundle outState);
        void initState(Intent intent);

        OnBoardingAssets getOnBoardingAssets();
    }
}
