/*
 * Drives a venue picker in the login flow: it reads the user's email or social-login info from the
 * launching intent, lists venues, checks membership and hands the resolved user status to the
 * attached view. Typed search filters go through a subject that is debounced and switched to the
 * latest venue query. Membership checks lead either to a new-member sheet, to a reload of the
 * venue list, or to a chain that loads full venue info and user status before the next screen
 * opens. All subscriptions share one composite disposable cleared on detach, and every failure
 * ends in a single error handler. initState should run before the loading methods, since they all
 * use the stored email.
 */
package prilatia.net.optixapp.login

import android.content.Intent

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.VenueRepository

class VenueSelectorViewModel(
    private val app: PrilatiaApplication,
    private val venueRepository: VenueRepository,
    private val userRepository: UserRepository,
    private val paymentRepository: PaymentRepository,
    private val plansRepository: PlansRepository,
    private val authManager: AuthManager
) : VenueSelectorLifecycle.ViewModel {

    /**
     * True only while the openNextActivity chain is running; reset on both success and error.
     */
    private var loadingFullVenue: Boolean = false
    private var view: VenueSelectorLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * A PublishSubject drops values sent while nothing is subscribed, so filters sent before
     * onViewAttached are lost.
     */
    private val bus = PublishSubject.create<String>()

    private val onBoardingRepository =
        OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository)

    private var emailValue: String = ""
    override fun getEmail(): String = emailValue
    override fun setEmail(email: String) { emailValue = email }

    private var socialUserInfoValue: SocialLoginUserInfo? = null
    override fun getSocialUserInfo(): SocialLoginUserInfo? = socialUserInfoValue
    override fun setSocialUserInfo(userInfo: SocialLoginUserInfo?) { socialUserInfoValue = userInfo }

    override fun isLoadingFullVenue(): Boolean = loadingFullVenue

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the callback is not a VenueSelectorLifecycle.View.
        this.view = callback as VenueSelectorLifecycle.View
        // Each attach builds a new search subscription; onViewDetached clears the old one, so
        // repeated attach/detach cycles do not stack subscribers.
        initiateBus()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    /**
     * A null intent leaves the previous email and social info untouched.
     */
    override fun initState(intent: Intent?) {
        intent?.let {
            socialUserInfo = intent.extras?.getParcelable("socialUserInfo")
            // Social info takes priority: when present, its email is used and the plain "email"
            // extra is ignored; a missing value becomes the empty string.
            email = if (socialUserInfo == null) {
                intent.extras?.getString("email", "") ?: ""
            } else {
                socialUserInfo?.email ?: ""
            }
        }
    }

    override fun searchVenues(filter: String) {
        bus.onNext(filter)
    }

    private fun initiateBus() {
        // Only a filter followed by 400 ms without a new one is queried, and switchMap discards
        // the pending result of an older query once a newer filter arrives.
        disposable.add(
            bus.toFlowable(BackpressureStrategy.BUFFER)
                .debounce(400, TimeUnit.MILLISECONDS)
                .switchMap { filter -> venueRepository.getVenueList(filter) }
                .subscribe(
                    { list -> view?.showVenues(list) },
                    { e -> handleErrors(e) }
                )
        )
    }

    override fun loadVenues() {
        view?.showRefreshing(true)

        disposable.add(
            venueRepository.getUserVenueList(email)
                .subscribe(
                    { list -> view?.showVenues(list) },
                    { e -> handleErrors(e) }
                )
        )
    }

    override fun loadVenueNetwork(loginScreen: Boolean) {
        view?.showRefreshing(true)
        // zipWith pairs the network response with the user's venue list, so the view updates only
        // once both have emitted.
        disposable.add(
            venueRepository.getVenueNetwork()
                .toFlowable()
                .zipWith(venueRepository.getUserVenueList(email)) { venueNetwork, userVenues ->
                    val list = ArrayList<VenueListItem>()
                    // Network entries whose venues are null are left out of the list.
                    for (info in venueNetwork.venueInfos) {
                        val venues = info.venues
                        if (venues != null) {
                            list.add(VenueListItem(venues, info.locations))
                        }
                    }

                    // Collects the user's own items whose venueId appears in the network list.
                    // Example: network A, B, C and user in B only gives [B]; user in B and C gives
                    // two items, so the full list is shown.
                    val venueSrc = ArrayList<VenueListItem>()
                    for (item in list) {
                        for (venue in userVenues) {
                            if (venue.venueId == item.venueId) {
                                venueSrc.add(venue)
                            }
                        }
                    }

                    // On the login screen a single matching user venue replaces the whole network list
                    if (venueSrc.size == 1 && loginScreen) {
                        venueSrc
                    } else {
                        list
                    }
                }.subscribe(
                    { list -> view?.showVenues(list) },
                    { e -> handleErrors(e) }
                )
        )
    }

    override fun checkMembership(venueId: Int) {
        view?.showFullRefreshing(true, false)

        // In the container app, or with venueId -1, the user is looked up by email rather than by
        // venue membership; a found user goes back to choosing a venue through containerAppLogin.
        if (venueRepository.isOptixContainer() || venueId == -1) {
            val status = LoginUserStatus()
            disposable.add(
                userRepository.getUserByEmail(status, email)
                    .subscribe(
                        { logStatus ->
                            if (logStatus.user != null) {
                                containerAppLogin()
                            } else {
                                view?.showFullRefreshing(false, false)
                                view?.openNewMemberBottomFragment()
                            }
                        },
                        { e -> handleErrors(e) }
                    )
            )
        } else {
            disposable.add(
                userRepository.getMemberExistsByEmail(venueId, email)
                    .subscribe(
                        { exists ->
                            if (exists == true) {
                                openNextActivity(venueId)
                            } else {
                                view?.showFullRefreshing(false, false)
                                view?.openNewMemberBottomFragment()
                            }
                        },
                        { e ->
                            handleErrors(e)
                        }
                    )
            )
        }
    }

    override fun openNextActivity(venueId: Int) {
        view?.showFullRefreshing(true, false)
        // loadingFullVenue is set after the venue id is stored and stays true until the chain
        // below finishes.
        venueRepository.setVenueId(venueId)
        loadingFullVenue = true
        disposable.add(venueRepository.getFullVenueInfo(true)
            .flatMap {
                val status = LoginUserStatus()
                userRepository.getUserStatusByEmail(status, email)
            }
            .flatMap { status ->
                val pageFlow =
                    LoginFlowUtil.getNextLoginPageFlow(
                        Specialities.with(app),
                        status.userStatus,
                        APIVenueService.venue,
                        true
                    )
                // When getNextLoginPageFlow returns 2, the status is refetched through
                // getUserByEmail; any other value passes the status on unchanged.
                if (pageFlow == 2) {
                    userRepository.getUserByEmail(status, email)
                } else {
                    Flowable.just(status)
                }
            }
            .subscribe(
                { status ->
                    loadingFullVenue = false
                    // The member id is updated before the view sees the status.
                    overrideMemberId(status)
                    view?.showNextActivity(status)
                },
                { e ->
                    loadingFullVenue = false
                    handleErrors(e)
                }
            ))
    }

    /**
     * The loading overlay is hidden only on completion; on error, handleErrors shows the error
     * instead.
     */
    override fun getOnBoardingExtraAssets() {
        view?.showFullRefreshing(true, false)

        disposable.add(
            onBoardingRepository.onBoardingAssets.subscribe(
                { assets -> view?.showOnBoardingResult(assets) },
                { error -> handleErrors(error) },
                { view?.showFullRefreshing(false, false) }
            )
        )
    }

    /**
     * Without social info this returns silently; a successful social login continues straight into
     * loading onboarding assets.
     */
    override fun loginWithSocial() {
        if (socialUserInfo == null) {
            return
        }

        disposable.add(userRepository.loginWithSocial(socialUserInfo!!)
            .subscribe(
                { getOnBoardingExtraAssets() },
                { e -> handleErrors(e) }
            )
        )
    }

    override fun containerAppLogin() {
        // A network build outside the container shows the network list filtered for the login
        // screen; otherwise only the user's own venues are loaded.
        if (venueRepository.isNetwork() && !venueRepository.isOptixContainer()) {
            loadVenueNetwork(true)
        } else {
            loadVenues()
        }
    }

    private fun overrideMemberId(loginUserStatus: LoginUserStatus?) {
        // A missing status, user status or member id counts as -1.
        val memberId = loginUserStatus?.userStatus?.memberId ?: -1

        // Replaces the stored id only when one is already set and the new one is valid: stored 12,
        // new 30 gives 30; stored -1 stays -1.
        if (authManager.memberId() > -1 && memberId > -1) {
            authManager.setMemberId(memberId)
        }
    }

    /**
     * Network errors keep their own code, message and detail; any other throwable, even from
     * membership or login calls, is shown as the generic -999 search error.
     */
    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            if (view != null) {
                view?.showError(t.code, t.errorMessage, t.detail)
            }
        } else
            view?.showError(
                -999,
                "Error on venue search",
                "Error occurred while searching for organizations"
            )
    }
}
