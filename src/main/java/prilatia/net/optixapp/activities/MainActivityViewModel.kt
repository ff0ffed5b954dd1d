/*
 * Runs the main screen's startup flow: when a view attaches, it either shows organization
 * selection or loads venue data, and it maps every failure to a view error. The public overrides
 * (getVenue, healthCheck, getPublicDetail, getOnBoardingExtraAssets) also let later steps be
 * started from outside. The chosen path depends on the venue repository's container and network
 * state, on login state, and on the persisted switching and onboarding flags. All Rx subscriptions
 * share one CompositeDisposable that is cleared on detach. Results reach the view through a
 * nullable reference, so callbacks that arrive after detach do nothing to the view.
 */
package prilatia.net.optixapp.activities

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.notBefore
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class MainActivityViewModel @Inject
constructor(
        private val app: PrilatiaApplication,
        private val venueRepository: VenueRepository,
        private val userRepository: UserRepository,
        private val paymentRepository: PaymentRepository,
        private val plansRepository: PlansRepository,
        private val authManager: AuthManager,
        intent: Intent?
) : MainActivityLifecycle.ViewModel {

    // Non-null only between onViewAttached and onViewDetached; every callback reads it with ?. so
    // that delivery stops after detach.
    private var view: MainActivityLifecycle.View? = null

    // Built here from the same injected repositories rather than injected itself.
    private val onBoardingRepository: OnBoardingRequestManager =
            OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository)

    // Detach uses clear rather than dispose, so the same container keeps accepting subscriptions
    // when the view attaches again.
    private val disposable = CompositeDisposable()
    private val service: APIUserService

    init {
        service = APIUserService(app)
        // A venue id passed in when switching networks preselects that venue
        val venueId = intent?.getIntExtra("network_switching_venue_id", -1) ?: -1
        if (venueId > -1) {
            venueRepository.setVenueId(venueId)
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException unless the callback is a MainActivityLifecycle.View.
        this.view = callback as MainActivityLifecycle.View
        // Every attach restarts the flow, including after a detach and reattach.
        getStarted()
    }

    override fun onViewDetached() {
        // Cancels pending timers and requests first, so none of them runs against the old view.
        disposable.clear()
        this.view = null
    }

    private fun getStarted() {
        // A container goes straight to loading the venue only when a venue is selected, the user
        // is logged in and no venue switch is in progress. Otherwise it waits one second and then
        // shows organization selection. A non-container first asks whether it is a network.
        if (venueRepository.isOptixContainer()) {
            if (venueRepository.isVenueSelected() && authManager.isLoggedIn && !PersistenceUtil.isInMiddleOfSwitchingVenue(app)) {
                getVenue()
            } else {
                // Because the timer is held in the disposable, a detach within the second cancels
                // showOrganizationSelection.
                disposable.add(Flowable.timer(1, TimeUnit.SECONDS)
                    .observeOnMain()
                    .subscribe {
                        view?.showOrganizationSelection()
                    })
                }
            } else {
                getIsNetwork()
            }
    }

    private fun getIsNetwork() {
        // true leads to getNetworkVenue and false to getVenue; errors use the same 999 fallback as
        // the other loaders.
        disposable.add(venueRepository.getIsNetwork()
                .withDefaultThreading()
                .subscribe({
                    if (it) {
                        getNetworkVenue()
                    } else {
                        getVenue()
                    }
                }, {
                    if (it is VolleyNetworkException) {
                        view?.showError(it.code, it.errorMessage, it.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining venue information.")
                    }
                }))
    }

    override fun getVenue() {
        // Any successful emission advances to secondStep whatever venue data arrived.
        disposable.add(venueRepository.getFullVenueInfo(true)
                .notBefore(1,TimeUnit.SECONDS)
                .subscribe({
                    view?.secondStep()
                }, {
                    if (it is VolleyNetworkException) {
                        view?.showError(it.code, it.errorMessage, it.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining venue information.")
                    }
                }))
    }

    private fun getNetworkVenue() {
        // This differs from getVenue only on success: logged-in users continue to secondStep,
        // while others are sent to organization selection.
        disposable.add(venueRepository.getFullVenueInfo(true)
                .notBefore(1,TimeUnit.SECONDS)
                .subscribe({
                    if (authManager.isLoggedIn) {
                        view?.secondStep()
                    } else {
                        view?.showOrganizationSelection()
                    }
                }, {
                    if (it is VolleyNetworkException) {
                        view?.showError(it.code, it.errorMessage, it.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining venue information.")
                    }
                }))
    }

    override fun healthCheck() {
        // There are three outcomes. Up to date with no alert page continues to fetchUserDetails.
        // Up to date with an alert page shows it as an update. Not up to date shows the update
        // even when getAlertWebview returns null.
        disposable.add(userRepository.userNotification()
            .observeOnMain()
            .subscribe({ notification ->
                if (notification.isUpToDate) {
                    if (notification.getAlertWebview() == null) {
                        fetchUserDetails()
                    } else {
                        view?.showUpdateRequired(notification.getAlertWebview())
                    }
                } else {
                    view?.showUpdateRequired(notification.getAlertWebview())
                }
            }, {
                if (it is VolleyNetworkException) {
                    view?.showError(it.code, it.errorMessage, it.detail)
                } else {
                    view?.showError(999, "Network error", "Error while obtaining app information.")
                }
            }))
    }

    private fun fetchUserDetails() {
        // Unfinished onboarding loads onboarding assets instead of user details.
        if (!PersistenceUtil.isOnBoardingDone(app)) {
            getOnBoardingExtraAssets()
        } else {
            // blockingFirst blocks the calling thread until the user id emits, and throws
            // NoSuchElementException if the stream completes empty.
            val userId = userRepository.getUserId().blockingFirst()
            getPublicDetail(userId)
        }
    }

    override fun getPublicDetail(userId: Int) {
        // This callback-based request is not held in the disposable, so a detach does not cancel
        // it.
        service.getPublicUserDetail(userId, object : APIUserService.APIUserService_GetPublicUserInvoiceDetail {
            override fun apiUserService_GetPublicUserInvoiceDetailSuccess(userDetail: UserDetail) {
                // The terms version is stored even after detach; only continuing to the app needs
                // an attached view.
                PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, userDetail.termsVersion)
                if (view != null) {
                    checkShowCase(userDetail)
                }

            }

            override fun apiUserService_GetPublicUserInvoiceDetailFailed(code: Int, message: String, detail: String) {
                view?.showError(code, message, detail)
            }
        })
    }

    override fun getOnBoardingExtraAssets() {
        // A ResourceSubscriber is itself a Disposable, so clearing the composite cancels it.
        disposable.add(onBoardingRepository.onBoardingAssets.subscribeWith(OnBoardingExtraSubscriber()))
    }

    private fun checkShowCase(userDetail: UserDetail) {
        view?.continueToApp(userDetail)
    }

    private inner class OnBoardingExtraSubscriber : ResourceSubscriber<OnBoardingAssets>() {

        /**
         * Each emission calls nextActivity, so several emissions would call it several times.
         */
        override fun onNext(onBoardingAssets: OnBoardingAssets) {
            view?.nextActivity(onBoardingAssets)
        }

        /**
         * VolleyNetworkException reaches the view with its own details; any other error is shown
         * as a fixed 999 error.
         */
        override fun onError(t: Throwable) {
            if (t is VolleyNetworkException) {
                view?.showError(t.code, t.errorMessage, t.detail)
            } else {
                view?.showError(999, "Network error", "Error while obtaining app information.")
            }
        }

        /**
         * A stream that completes without emitting leaves the view unchanged.
         */
        override fun onComplete() {

        }
    }

}
