/*
 * Drives the plan payment confirmation screen: it takes onboarding assets from the launching
 * intent, asks the onboarding request manager for a plan's price and for a plan subscription, and
 * reports the results to the attached view. Each request turns the view's loading screen on and
 * off, and a price result is passed on together with the selected plan from the assets.
 * onViewAttached must run before either request, because it creates the CompositeDisposable the
 * requests are added to. onViewDetached nulls the view and clears that container, which is why
 * every callback checks the view before using it.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.Optional;
import prilatia.net.optixapp.venue.VenueRepository;

import timber.log.Timber;

public class PlanPaymentConfirmationViewModel implements PlanPaymentConfirmationLifecycle.ViewModel {

    @SuppressWarnings("FieldCanBeLocal")
    private final PrilatiaApplication app;
    /**
     * Built once in the constructor from the four repositories; both network calls in this class
     * go through it.
     */
    @NonNull private final OnBoardingRequestManager requestManager;
    @NonNull private APIInvoicingService invoicingService;
    private PlanPaymentConfirmationLifecycle.View view;
    private CompositeDisposable disposable;
    /**
     * Stays null until initState finds the assets extra; getPlanPrice reads its selectedPlan when
     * the price arrives.
     */
    public OnBoardingAssets onBoardingAssets;

    private ArrayList<OnBoardingOptionItem> optionItemList;



    PlanPaymentConfirmationViewModel(@NonNull PrilatiaApplication app,
                                     @NonNull VenueRepository venueRepository,
                                     @NonNull UserRepository userRepository,
                                     @NonNull PaymentRepository paymentRepository,
                                     @NonNull PlansRepository plansRepository) {
        this.app = app;
        requestManager = new OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository);
        optionItemList = new ArrayList<>();
        invoicingService = new APIInvoicingService(app);
    }

    @Override
    public void initState(Intent intent) {
        Bundle bundleExtras = intent.getExtras();

        // Uses the same key that PlanOnboardingActivity.getStartingIntent writes; when the key is
        // absent the assets are left as they were. The cast assumes the stored extra is an
        // OnBoardingAssets.
        if (bundleExtras.containsKey("on_boarding_assets")) {
            final Object onBoardingAssetsObject = bundleExtras.get("on_boarding_assets");
            onBoardingAssets = (OnBoardingAssets) onBoardingAssetsObject;
        }
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (PlanPaymentConfirmationLifecycle.View) view;
        // A fresh container is made on every attach, so it does not track subscriptions from an
        // earlier attach.
        disposable = new CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        view = null;
        // clear() disposes running requests so their callbacks stop, while leaving the container
        // usable for later add() calls.
        disposable.clear();
    }

    @Override
    public OnBoardingAssets getOnBoardingAssets() {
        return onBoardingAssets;
    }

    @Override
    public void getPlanPrice(int memberPlanId, int venueId, String startsAt, String endsAt) {
        if (view != null) {
            // The second argument is false here and true in subscribeToPlan, telling the view
            // whether the request reads or writes.
            view.showRefreshing(true,false);
        }
        disposable.add(
                requestManager.getMemberPlanPrice(memberPlanId, venueId, startsAt, endsAt)
                        .subscribe(new Consumer<Invoice>() {
                                       @Override
                                       public void accept(@NonNull Invoice invoice) throws Exception {
                                           if (view != null) {
                                               view.showRefreshing(false, false);
                                               view.updatePaymentListLayout(getOnBoardingAssets().selectedPlan,invoice);
                                           }
                                       }
                                   }
                                , new Consumer<Throwable>(){
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        if (view != null) {
                                            view.showRefreshing(false, false);
                                        }
                                        // Errors of any other type only end the loading screen,
                                        // without a message.
                                        if (throwable instanceof VolleyNetworkException) {
                                            final VolleyNetworkException volleyException = (VolleyNetworkException) throwable;
                                            if (view != null) {
                                                view.showError(volleyException.code, volleyException.message, volleyException.detail);
                                            }
                                        }

                                    }
                                }));

    }

    @Override
    public void subscribeToPlan(int memberPlanId,
                                int venueId,
                                String startDate,
                                String endDate,
                                boolean recurring) {

        if(view != null) {
            view.showRefreshing(true, true);
        }

        // subscribeWith returns the ResourceSubscriber itself, which is a Disposable, so it can be
        // added to the container and cancelled on detach.
        disposable.add(
                requestManager.subscribeToPlan(memberPlanId,venueId,startDate,endDate)
                        .subscribeWith(new ResourceSubscriber<Optional<Invoice>>() {
                            @Override
                            public void onNext(Optional<Invoice> invoiceOptional) {
                                if(view != null){
                                    view.showRefreshing(false, true);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.i("Member subscribe to plan error");
                                // Only a VolleyNetworkException carries the code, message and
                                // detail for the payment error dialog; other errors just end
                                // loading.
                                if (e instanceof VolleyNetworkException) {
                                    final VolleyNetworkException volleyException = (VolleyNetworkException) e;
                                    if (view != null) {
                                        // Error 603 only ends the loading state, no error dialog is shown
                                        if(volleyException.code == 603) {
                                            view.showRefreshing(false, true);
                                        } else {
                                            view.showRefreshing(false, false);
                                            view.showPaymentError(volleyException.code, volleyException.message, volleyException.detail);
                                        }

                                    }
                                } else if (view != null) {
                                    view.showRefreshing(false, false);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                        })
        );

    }



    /**
     * Nothing is written, so after recreation the state comes only from the intent through
     * initState.
     */
    @Override
    public void saveState(Bundle outState) {

    }
}
