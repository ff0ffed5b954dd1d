/*
 * Runs the steps that follow a successful password login. prepareAppAssets loads venue locations.
 * continueToApp then either fetches onboarding assets for the view or, once onboarding is done,
 * opens home and starts sync and the member status service. loadVenue is the showcase path: it
 * fetches full venue info on the main thread and moves on to prepareAppAssets whether that call
 * succeeds or fails. The location and onboarding subscriptions share one CompositeDisposable,
 * which onViewAttached creates and onViewDetached clears, so a view must be attached before these
 * methods run.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.MemberStatusService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Abstraction layer connecting {@link LoginPasswordActivity} with the
 * rest of the {@link prilatia.net.optixapp} package members.
 */

public class LoginPasswordViewModel implements LoginPasswordLifecycle.ViewModel {

    private final PrilatiaApplication app;
    /**
     * Built in the constructor from the four repositories and used only to fetch onboarding
     * assets.
     */
    private final OnBoardingRequestManager requestManager;
    private final VenueRepository venueRepository;

    /**
     * Replaced on each attach and cleared on each detach.
     */
    private CompositeDisposable disposable;
    /**
     * Null between detach and the next attach; every view call checks it first.
     */
    private LoginPasswordLifecycle.View view;

    public LoginPasswordViewModel(PrilatiaApplication app,
                                  VenueRepository venueRepository,
                                  UserRepository userRepository,
                                  PaymentRepository paymentRepository,
                                  PlansRepository plansRepository) {
        this.app = app;
        this.requestManager = new OnBoardingRequestManager(app,
                                                           venueRepository,
                                                           userRepository,
                                                           paymentRepository,
                                                           plansRepository);
        this.venueRepository = venueRepository;
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (LoginPasswordLifecycle.View) view;
        // A new container on each attach. The view model's own request methods need this to exist
        // before they run.
        disposable = new CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        // Disposes pending location and onboarding subscriptions. The container stays reusable
        // afterwards.
        disposable.clear();
        view = null;
    }

    @Override
    public void getOnBoardingExtraAssets() {
        // Depends on disposable having been created by onViewAttached.
        disposable.add(requestManager.getOnBoardingAssets()
                                     .subscribeWith(new OnBoardingExtraSubscriber()));
    }

    @Override
    public void loadVenue() {
        // The true argument goes straight to the repository, and results are delivered on the
        // Android main thread. This subscription is not added to disposable, so a detach does not
        // cancel it.
        venueRepository.getFullVenueInfo(true).observeOn(AndroidSchedulers.mainThread())
                                              .subscribe(new Consumer<List<VenueLocation>>() {
                                                  @Override
                                                  public void accept(List<VenueLocation> venueLocations) throws Exception {
                                                      // The venue list is not used here; its arrival only
                                                      // starts asset preparation.
                                                      prepareAppAssets();
                                                  }
                                              }, new Consumer<Throwable>() {
                                                  @Override
                                                  public void accept(Throwable throwable) throws Exception {
                                                      // A failure takes the same path as a success, so a
                                                      // venue-info error never stops the login flow.
                                                      prepareAppAssets();
                                                  }
                                              });
    }

    @Override
    public void prepareAppAssets() {
        // Shows an animated loading indicator. continueToApp's home branch or the onboarding
        // subscriber hides it.
        if (view != null) view.showRefreshing(true, true);

        // The false argument is passed through unchanged. Only the arrival of an emission matters,
        // because onNext ignores the list.
        disposable.add(venueRepository.getLocations(false)
                                      .subscribeWith(new ResourceSubscriber<List<VenueLocation>>() {
                                          @Override
                                          public void onNext(List<VenueLocation> venueLocations) {
                                              continueToApp();
                                          }

                                          @Override
                                          public void onError(Throwable throwable) {
                                              // The view may already be detached when loadVenue finished late.
                                              if (view == null) return;

                                              // A network exception supplies its own code, message
                                              // and detail. Anything else is shown with code 999
                                              // and a location-specific message.
                                              if (throwable instanceof VolleyNetworkException) {
                                                  VolleyNetworkException networkException = (VolleyNetworkException) throwable;

                                                  view.showError(networkException.code,
                                                                 networkException.message,
                                                                 networkException.detail);
                                              } else {
                                                  view.showError(999,
                                                                 "Network error",
                                                                 "Error while obtaining Location information.");
                                              }
                                          }

                                          // Continuation already happened in onNext, so completion
                                          // needs no action.
                                          @Override
                                          public void onComplete() {

                                          }
                                      }));
    }

    /**
     * No state is kept across recreation.
     */
    @Override
    public void saveState(Bundle outState) {

    }

    /**
     * Example: on a first login with onboarding not marked done, this requests the onboarding
     * assets, and the view then opens the first onboarding page. On a later login it hides the
     * indicator, opens home, and starts background work.
     */
    private void continueToApp() {
        if (!PersistenceUtil.isOnBoardingDone(app)) {
            getOnBoardingExtraAssets();
        } else {
            if (view != null) view.showRefreshing(false, false);

            // All three calls use the application context, so they run even if the view detached
            // while locations were loading. Navigation comes first, then the sync, then the member
            // status service.
            OptixNavUtils.navigateToHomeAndClearStack(app);
            SyncManager.syncAllNow(app);
            MemberStatusService.start(app);
        }
    }

    /**
     * A non-static inner class, so it reads the outer view field each time a callback fires.
     */
    private final class OnBoardingExtraSubscriber extends ResourceSubscriber<OnBoardingAssets> {

        @Override
        public void onNext(OnBoardingAssets onBoardingAssets) {
            // Without an attached view, the fetched assets are dropped.
            if (view != null) {
                view.showRefreshing(false, false);
                view.nextActivity(onBoardingAssets);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Network exceptions reach the view with their details; others get a generic error.
            if (throwable instanceof VolleyNetworkException) {
                VolleyNetworkException networkException = (VolleyNetworkException) throwable;

                if (view != null) view.showError(networkException.code,
                                                 networkException.message,
                                                 networkException.detail);
            } else if (view != null) {
                view.showError(999,
                               "Network error",
                               "Error while obtaining onboarding information.");
            }

        }

        @Override
        public void onComplete() {
            // Hides the indicator once the stream ends. The indicator was already hidden in onNext
            // when a view was attached.
            if (view != null) view.showRefreshing(false, false);
        }
    }
}
