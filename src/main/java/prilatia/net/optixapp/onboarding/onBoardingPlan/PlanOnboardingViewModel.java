/*
 * Keeps the data behind the plan onboarding screen: the onboarding assets from the launching
 * intent, the list of public plans and the plan selected from it. The activity attaches itself,
 * calls initState, passes in the public plans and then selects by index, so setPublicPlanList must
 * come before setSelectedPlan.
 */
package prilatia.net.optixapp.onboarding.onBoardingPlan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.VenueRepository;

public class PlanOnboardingViewModel implements PlanOnboardingLifecycle.ViewModel {

    @NonNull private final OnBoardingRequestManager requestManager;
    private PlanOnboardingLifecycle.View view;
    private CompositeDisposable disposable;
    private OnBoardingAssets onBoardingAssets;
    /**
     * Empty until setPublicPlanList replaces it; selecting from this default list throws.
     */
    private ArrayList<MemberPlan> planArrayList = new ArrayList<>();
    private MemberPlan selectedPlan;

    PlanOnboardingViewModel(@NonNull PrilatiaApplication app,
                                     @NonNull VenueRepository venueRepository,
                                     @NonNull UserRepository userRepository,
                                     @NonNull PaymentRepository paymentRepository,
                                     @NonNull PlansRepository plansRepository) {
        requestManager = new OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository);
    }

    @Override
    public void initState(Intent intent) {
        Bundle bundleExtras = intent.getExtras();

        // Same key as getStartingIntent writes; a missing key leaves the assets null.
        if (bundleExtras.containsKey("on_boarding_assets")) {
            final Object onBoardingAssetsObject = bundleExtras.get("on_boarding_assets");
            onBoardingAssets = (OnBoardingAssets) onBoardingAssetsObject;
        }
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (PlanOnboardingLifecycle.View) view;
        // A new container on each attach, cleared again on detach.
        disposable = new CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        view = null;
        disposable.clear();
    }

    @Override
    public OnBoardingAssets getOnBoardingAssets() {
        return onBoardingAssets;
    }

    @Override
    public void setPublicPlanList(ArrayList<MemberPlan> arrayList){
        // The reference is stored as given, so the activity, this view model and the assets share
        // one list.
        planArrayList = arrayList;
    }

    @Override
    public ArrayList<MemberPlan> getPublicPlanList(){
        return planArrayList;
    }

    @Override
    public void setSelectedPlan(int position){
        // Stores the plan object, not the index; ArrayList.get throws IndexOutOfBoundsException
        // for a position outside the list, such as 0 on an empty one.
        selectedPlan = planArrayList.get(position);
    }

    @Override
    public MemberPlan getSelectedPlan(){
        return selectedPlan;
    }

    /**
     * Nothing is written, so after recreation the assets come only from the intent.
     */
    @Override
    public void saveState(Bundle outState) {

    }
}
