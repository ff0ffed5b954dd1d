/*
 * Logs an onboarding snapshot and answers two questions from the organisation's configured
 * specialities and features: whether a member plan is required, and whether a payment method is
 * required. The logging prints raw fields of the assets and also runs the OnBoardingAssets
 * requirement checks, so the log shows the derived results beside their inputs.
 */
package prilatia.net.optixapp.onboarding;

import android.content.Context;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;

import timber.log.Timber;

public class OnBoardingCheckUtil {

    /**
     * Every log line written by this class goes out under this tag through Timber.
     */
    public static final String TAG = "optix.onboarding";

    /**
     * The assets must be non-null, since their fields are read directly. Each value is logged as a
     * separate info line in a fixed order.
     */
    public static void logOnBoardingDetails(OnBoardingAssets onBoardingAssets) {
        Timber.tag(TAG).i("Member id: " + onBoardingAssets.memberId);
        Timber.tag(TAG).i("Org id: " + onBoardingAssets.orgId);
        Timber.tag(TAG).i("Member Payment Method Exempt: " + onBoardingAssets.memberPaymentMethodExempt);
        Timber.tag(TAG).i("Member status: " + onBoardingAssets.memberStatus);
        Timber.tag(TAG).i("TeamAdmin: " + onBoardingAssets.teamAdmin);
        Timber.tag(TAG).i("TeamUser: " + onBoardingAssets.teamUser);
        Timber.tag(TAG).i("Card Required: " + OnBoardingAssets.checkPaymentMethodRequirements(onBoardingAssets));
        Timber.tag(TAG).i("Card Set: " + OnBoardingAssets.isPaymentMethodSet(onBoardingAssets));
        Timber.tag(TAG).i("Plan Required: " + OnBoardingAssets.checkPlanRequirements(onBoardingAssets));
        Timber.tag(TAG).i("Plan Required and not originally set: " + OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets));
        Timber.tag(TAG).i("Plan Set: " + OnBoardingAssets.isPlanSet(onBoardingAssets));
    }

    /**
     * True only when both the require-member-plan speciality and the plans feature are present.
     * Features are looked up with the application context, while specialities use the context
     * passed in.
     */
    public static boolean isPlanRequired(Context context) {
        return Specialities.with(context).hasSpeciality("speciality.require_member_plan")
                && Features.with(context.getApplicationContext()).hasFeature("feature.plans");
    }

    /**
     * Requires the payment-methods-required speciality and the absence of the
     * payment-methods-disabled speciality. If both specialities are set, disabled wins and the
     * result is false.
     */
    public static boolean isPaymentRequired(Context context) {
        return Specialities.with(context).hasSpeciality("speciality.payment_methods_required")
                && !Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled");
    }

}
