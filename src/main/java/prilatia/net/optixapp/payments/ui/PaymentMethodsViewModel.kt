/*
 * Backs a payment-methods screen: initState reads the launching intent to decide whether the
 * screen is personal or team-scoped, its id, title and optional team, and loads the authenticated
 * user. Actions from the attached view start repository calls, and each Rx subscription goes into
 * one CompositeDisposable. Results reach the screen through a nullable view reference that
 * onViewAttached sets and onViewDetached clears after handing the pending subscriptions to
 * RxUtils.clear. Every error consumer goes through handleErrors, which shows an error and hides
 * the refreshing indicator. The set-default and remove actions work on focusedPaymentMethod, which
 * is assigned from outside.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.location.Address

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.adapters.MainOptionItem.MainOptionItemType
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.services.UnverifiedPaymentService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class PaymentMethodsViewModel(private val app: PrilatiaApplication, private val paymentRepository: PaymentRepository, private val teamRepository: TeamRepository, private val venueRepository: VenueRepository) : PaymentMethodsLifecycle.ViewModel {

    /**
     * Null while no view is attached, so every callback uses a safe call and a result arriving
     * then updates nothing.
     */
    private var view: PaymentMethodsLifecycle.View? = null
    private val disposable = CompositeDisposable()

    override lateinit var user: User
        private set
    override lateinit var type: MainOptionItemType
        private set
    override var name: String
        private set
    /**
     * Holds a member id for Personal and a team id otherwise; it is -1 when extras lack "id" and
     * stays 0 when there are no extras.
     */
    override var id: Int = 0
        private set

    /**
     * Starts at 0, the same value as FROM_PAYMENT_METHOD, and changes only when the intent carries
     * "from".
     */
    override var fromActivity: Int = 0
        private set

    override var team: Organization? = null
        private set

    /**
     * Both the set-default and the remove actions read this, and do nothing while it is null.
     */
    override var focusedPaymentMethod: PaymentMethod? = null
    override var prevSelectedIndex: Int = 0

    /**
     * Set after a failed auto-payment request, so the next setAutoPayment call returns once
     * without sending anything.
     */
    private var supressSwitch = false

    init {
        // A non-lateinit property needs a value here; it stays empty until initState picks a
        // title.
        this.name = ""
    }

    override fun initState(intent: Intent?) {
        if (intent == null) {
            return
        }

        val extras = intent.extras

        if (extras != null) {
            if (extras.containsKey("type")) {
                // A missing "type" extra falls back to Personal, so a bare id is treated as a
                // member id.
                type = extras.getSerializable("type") as MainOptionItemType
            } else {
                type = MainOptionItemType.Personal
            }
            id = extras.getInt("id", -1)

            // The default title is chosen first so that an explicit "name" extra, read next,
            // overrides it.
            if (type == MainOptionItemType.Personal) {
                name = app.getString(R.string.PaymentMethods_personal_payment_method)
            } else {
                name = app.getString(R.string.PaymentMethods_team_payment_method)
            }

            if (extras.containsKey("name")) {
                name = extras.getString("name")
            }

            if (extras.containsKey("from")) {
                this.fromActivity = extras.getInt("from", FROM_PAYMENT_METHOD)
            }

            if (extras.containsKey("team")) {
                team = extras.getParcelable("team")
            }

            // With no intent, user and type stay uninitialised and reading them throws.
            user = APIAuthService.getAuthenticatedUser(app)
        } else {
            // Without extras the screen is personal with the default title, and id keeps its
            // initial 0.
            type = MainOptionItemType.Personal
            name = app.getString(R.string.PaymentMethods_personal_payment_method)
            user = APIAuthService.getAuthenticatedUser(app)
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as PaymentMethodsLifecycle.View?
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun setAutoPayment(auto: Boolean) {
        // Consumes the suppression flag, so only one call is skipped after each failure.
        if (supressSwitch) {
            supressSwitch = false
            return
        }

        if (type == MainOptionItemType.Personal) {
            paymentRepository.setAutoPayment(-1, id, auto)
        } else {
            paymentRepository.setAutoPayment(id, -1, auto)
        }

        // Personal passes (-1, id) and every other type passes (id, -1); for example, a team with
        // id 42 sends (42, -1).
        disposable.add(
            paymentRepository
                .setAutoPayment(
                    if (type == MainOptionItemType.Personal) -1 else id,
                    if (type == MainOptionItemType.Personal) id else -1,
                    auto
                )
                .subscribe(
                    Consumer<Boolean> { success: Boolean? ->
                        view?.showRefreshing(false, false)
                    },
                    Consumer<Throwable> { error: Throwable ->
                        handleErrors(error)
                        view?.setAutoPaymentFailed(auto)
                        // Armed after setAutoPaymentFailed, so a call into setAutoPayment that
                        // follows it sends no new request.
                        supressSwitch = true
                    }
                )
        )
    }

    override fun setPaymentDefaultButtonClicked() {
        // Both ids are force-unwrapped, so a focused method without a paymentId or processorId
        // throws here.
        focusedPaymentMethod?.let { paymentMethod ->
            view?.showRefreshing(true, false)
            disposable.add(
                paymentRepository
                        .setDefaultCard(paymentMethod.paymentId!!, paymentMethod.processorId!!)
                        .subscribe(
                        Consumer<Boolean> { success: Boolean? ->
                            view?.showRefreshing(false, false)
                            view?.setDefaultCardSuccess()
                        },
                        Consumer<Throwable> { error: Throwable ->
                            handleErrors(error)
                        }
                    ))

            // Cleared straight after subscribing rather than on the result, so a second tap before
            // the response does nothing.
            focusedPaymentMethod = null
        }
    }

    override fun removePaymentButtonClicked() {
        focusedPaymentMethod?.let { paymentMethod ->
            view?.showRefreshing(true, false)
            disposable.add(
                paymentRepository
                        .removeCard(paymentMethod.paymentId!!, paymentMethod.processorId!!)
                        .subscribe(
                        Consumer<Boolean> { success: Boolean? ->
                            view?.removeCardSuccess()
                        },
                        Consumer<Throwable> { error: Throwable ->
                            focusedPaymentMethod = null
                            // Only a failure clears the focused method here; on success it stays
                            // set.
                            handleErrors(error)
                        }
                    ))
        }
    }

    override fun getPaymentMethods() {
        view?.showRefreshing(true, false)

        // Only AdminTeam sends its id first; every other type, Team included, sends (-1, id), for
        // example (-1, 7) for id 7.
        disposable.add(
                paymentRepository
                        .getCard(
                            if (type == MainOptionItemType.AdminTeam) id else -1,
                            if (type == MainOptionItemType.AdminTeam) -1 else id
                        )
                        .subscribe(
                        Consumer<PaymentMethodInfo> { info ->
                            view?.showRefreshing(false, false)
                            view?.getCardsSuccess(info.cards, info.autoPayEnabled)

                            // Runs only after cards load successfully.
                            UnverifiedPaymentService.sync(app)
                        },
                        Consumer<Throwable> { error: Throwable ->
                            handleErrors(error)
                        }
                    ))
    }

    override fun updateTeamTaxNumber(taxNumber: String) {
        // Without a team the tax number is dropped and no spinner is shown.
        if (team != null) {
            view?.showRefreshing(true, false)
            team?.taxNumber = taxNumber
            updateTeam()
        }
    }

    override fun updateTeamAddress(address: Address?) {
        // A null address is ignored; otherwise the first address line, locality, postal code and
        // country name overwrite the team's fields before the save.
        if (address != null) {
            view?.showRefreshing(true, false)
            team?.address = address.getAddressLine(0)
            team?.city = address.locality
            team?.postcode = address.postalCode
            team?.country = address.countryName

            updateTeam()
        }
    }

    override fun updateTeamUnitNumber(unitNumber: String) {
        // The spinner is shown only when there is a team, since only then a request runs to hide it.
        if (team != null) view?.showRefreshing(true, false)

        team?.address2 = unitNumber

        updateTeam()
    }

    /**
     * Sends the whole current team object, so every field edit above is saved together; it does
     * nothing when team is null.
     */
    private fun updateTeam() {
        team?.let {
            disposable.add(teamRepository.updateTeam(it)
                    .subscribe(
                            Consumer<Boolean> { success: Boolean? ->
                                view?.showRefreshing(false, false)
                            },
                            Consumer<Throwable> { error: Throwable ->
                                handleErrors(error)
                            }
                    ))
        }
    }

    /**
     * Fetches the venue and passes its payoutGateway to the view's addCardPressed once it arrives.
     */
    override fun getPayoutMethods() {
        view?.showRefreshing(true, false)
        disposable.add(
            venueRepository
                .getVenue(false)
                    .subscribe(
                        Consumer<Venue> { venue ->
                            view?.showRefreshing(false, false)
                            view?.addCardPressed(venue.payoutGateway)
                        },
                        Consumer<Throwable> { t ->
                            handleErrors(t)
                        }
                    ))
    }

    /**
     * A VolleyNetworkException supplies its own code and messages, while any other error shows
     * code -999 with fixed text; in both cases the spinner is hidden.
     */
    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            view?.showError(-999, "Error on updating payment method", "Error occurred while updating payment method")
        }

        view?.showRefreshing(false, false)
    }

    /**
     * Values for the "from" extra that initState stores in fromActivity.
     */
    companion object {
        const val FROM_PAYMENT_METHOD = 0
        const val FROM_CREATE_TEAM = 1
    }
}
