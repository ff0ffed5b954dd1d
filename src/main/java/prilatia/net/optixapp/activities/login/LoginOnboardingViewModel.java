/*
 * Runs the steps that follow login on the onboarding login screen. prepareAppAssets fetches the
 * venue locations. When they arrive, continueToApp either requests the onboarding assets for the
 * view or, if onboarding is already done, hides the indicator and opens home. Both subscriptions
 * go into one CompositeDisposable, which onViewAttached creates and onViewDetached clears, so a
 * view must be attached before any request method runs. Results reach the screen only through the
 * view field, which is null after detach, and every callback that touches the view checks it
 * first.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Abstraction layer connecting {@link LoginOnboardingActivity} with the
 * rest of the {@link prilatia.net.optixapp} package members.
 */

public class LoginOnboardingViewModel implements LoginOnboardingLifecycle.ViewModel {

    /**
     * Application context used for the onboarding-done check and for navigation, so neither
     * depends on a view being attached.
     */
    private final PrilatiaApplication app;
    /**
     * Supplies the onboarding assets stream. It is built in the constructor from the repositories
     * passed in.
     */
    private final OnBoardingRequestManager onBoardingRequestManager;
    private final VenueRepository venueRepository;

    /**
     * Recreated on every attach and cleared on detach, so one clear cancels the location and
     * onboarding requests together.
     */
    private CompositeDisposable disposable;
    /**
     * Null from detach until the next attach.
     */
    private LoginOnboardingLifecycle.View view;

    public LoginOnboardingViewModel(PrilatiaApplication app,
                                    VenueRepository venueRepository,
                                    UserRepository userRepository,
                                    PaymentRepository paymentRepository,
                                    PlansRepository plansRepository) {
        this.app = app;
        // The user, payment and plans repositories are not stored on this object; they are only
        // handed to the request manager.
        this.onBoardingRequestManager = new OnBoardingRequestManager(app,
                                                                     venueRepository,
                                                                     userRepository,
                                                                     paymentRepository,
                                                                     plansRepository);
        this.venueRepository = venueRepository;
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        // The cast throws ClassCastException if a view that does not implement this screen's View
        // interface is attached.
        this.view = (LoginOnboardingLifecycle.View) view;
        disposable = new CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        // CompositeDisposable.clear disposes every pending subscription but leaves the container
        // usable. After this, no onNext or onError from those requests reaches this object.
        disposable.clear();
        view = null;
    }

    @Override
    public void getOnBoardingExtraAssets() {
        // Needs disposable to exist, so it must only be called between onViewAttached and
        // onViewDetached.
        disposable.add(onBoardingRequestManager.getOnBoardingAssets()
                                               .subscribeWith(new OnBoardingExtraSubscriber()));
    }

    @Override
    public void prepareAppAssets() {
        // Shows an animated loading indicator. It is hidden again either in the home branch of
        // continueToApp or by the onboarding subscriber.
        if (view != null) view.showRefreshing(true, true);

        // The false argument is passed straight through to the repository. The emitted list itself
        // is not used; its arrival alone triggers continueToApp.
        disposable.add(venueRepository.getLocations(false)
                                      .subscribeWith(new ResourceSubscriber<List<VenueLocation>>() {
                                          @Override
                                          public void onNext(List<VenueLocation> venueLocations) {
                                              // Runs once per emission, so a repository that emits
                                              // twice would run the continue step twice.
                                              continueToApp();
                                          }

                                          @Override
                                          public void onError(Throwable throwable) {
                                              // Like the onboarding subscriber, this path skips the
                                              // error dialog when no view is attached.
                                              if (view == null) return;
                                              // A network exception passes its own code, message
                                              // and detail to the view. Any other throwable is
                                              // shown with the fixed code 999 and a
                                              // location-specific message.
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

                                          // The next step already starts in onNext, so completion
                                          // needs no action.
                                          @Override
                                          public void onComplete() {

                                          }
                                      }));
    }

    /**
     * This view model keeps no state across recreation; the method only fulfils the interface.
     */
    @Override
    public void saveState(Bundle outState) {

    }

    /**
     * On a first login where onboarding is not marked done, this fetches the onboarding assets,
     * which OnBoardingExtraSubscriber passes to view.nextActivity. Otherwise it hides the
     * indicator and goes home, clearing the back stack.
     */
    private void continueToApp() {
        if (!PersistenceUtil.isOnBoardingDone(app)) {
            getOnBoardingExtraAssets();
        } else {
            if (view != null) view.showRefreshing(false, false);

            // Uses the application rather than the view, so navigation happens even if the view
            // detached while locations were loading.
            OptixNavUtils.navigateToHomeAndClearStack(app);
        }
    }

    /**
     * A non-static inner class, so each callback reads the outer view field when it fires and sees
     * any detach that happened after subscribing.
     */
    private final class OnBoardingExtraSubscriber extends ResourceSubscriber<OnBoardingAssets> {

        @Override
        public void onNext(OnBoardingAssets onBoardingAssets) {
            // When no view is attached, the assets are not delivered anywhere.
            if (view != null) {
                view.showRefreshing(false, false);
                view.nextActivity(onBoardingAssets);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Uses the same error mapping as the location request, with an onboarding-specific
            // generic message. The indicator is left as it was.
            if (throwable instanceof VolleyNetworkException) {
                VolleyNetworkException networkException = (VolleyNetworkException) throwable;

                if (view != null) view.showError(networkException.code,
                                                 networkException.message,
                                                 networkException.detail);
            } else {
                if (view != null) view.showError(999,
                                                 "Network error",
                                                 "Error while obtaining onboarding information.");
            }

        }

        @Override
        public void onComplete() {
            // Hides the indicator when the stream ends. onNext hides it as well when it runs.
            if (view != null) view.showRefreshing(false, false);
        }
    }
}
