/*
 * Runs an onboarding overview screen: it reads an OnBoardingAssets object from the launching
 * Intent, turns it into a numbered list of steps (public details, private details, plan, payment
 * method) and decides when onboarding can move on. initState must run first, because most other
 * methods read the lateinit assets. Network calls go through the repositories and the request
 * manager, write their results back into the shared assets, and report to whatever view is
 * attached at the time. Every subscription is held in one CompositeDisposable that is cleared on
 * detach. Every callback reaches the view through a null-safe call, so results that arrive after
 * detach are not shown.
 */
package prilatia.net.optixapp.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class OnboardingOverviewViewModel(
    private val app: PrilatiaApplication,
    private val venueRepository: VenueRepository,
    private val paymentRepository: PaymentRepository,
    private val userRepository: UserRepository,
    private val plansRepository: PlansRepository
) : OnboardingOverviewLifecycle.ViewModel {

    /**
     * Taken from the Intent extra in initState and stays false when that key is absent.
     */
    private var activeOnBoarding = false

    private var view: OnboardingOverviewLifecycle.View? = null
    /**
     * Holds every request subscription. clear() disposes them but leaves the container usable, so
     * a later reattach can add new ones.
     */
    private val disposable = CompositeDisposable()

    /**
     * Set only in initState. Any getter or setter called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onBoardingAssets: OnBoardingAssets
    /**
     * Replaced with a new list on each getOnBoardingOptionItems call, so lists returned earlier
     * are not changed afterwards.
     */
    private var optionItemList = ArrayList<OnBoardingOptionItem>()

    private val requestManager: OnBoardingRequestManager

    init {
        optionItemList = ArrayList()
        // Built from the same repositories as this class. It is used only by finishOnboarding to
        // subscribe the member to a plan.
        requestManager =
            OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository,plansRepository)
    }

    /**
     * extras!! throws if the Intent has no extras. A missing or null assets entry ends in
     * IllegalArgumentException, and a value of another type fails the cast with
     * ClassCastException.
     */
    override fun initState(intent: Intent) {
        val bundle = intent.extras!!
        var onBoardingAssets: OnBoardingAssets? = null
        if (bundle.containsKey("on_boarding_assets")) {
            onBoardingAssets = bundle["on_boarding_assets"] as OnBoardingAssets
        }
        if (bundle.containsKey("active_on_boarding")) {
            activeOnBoarding = bundle.getBoolean("active_on_boarding", false)
        }
        if (onBoardingAssets != null) {
            this.onBoardingAssets = onBoardingAssets
        } else {
            throw IllegalArgumentException("Error has occured while optaining critical information please restart.")
        }
    }

    /**
     * Throws ClassCastException if the attached view does not implement this screen's View
     * contract.
     */
    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as OnboardingOverviewLifecycle.View
    }

    override fun onViewDetached() {
        this.view = null
        disposable.clear()
    }

    override fun getOnBoardingAssets() = onBoardingAssets

    override fun getActiveOnBoarding() = activeOnBoarding

    /**
     * Numbers only the steps it includes, so the numbering has no gaps. For example, if only the
     * private-detail and payment steps qualify, they read "1. <private title>" and "2. <payment
     * title>". Each step appears when its display or requirement check passes, and it is marked
     * complete with "done" texts when its set checks pass.
     */
    override fun getOnBoardingOptionItems(onBoardingAssets: OnBoardingAssets): java.util.ArrayList<OnBoardingOptionItem> {
        optionItemList = ArrayList()

        var count = 0

        if (OnBoardingAssets.checkPublicUserDetailDisplay(onBoardingAssets, false) ||
                OnBoardingAssets.checkUserDetailRequirements(app, true, false)) {
            count++

            var title = app.getString(R.string.OnBoardingOverview_user_detail_title)
            var subTitle = app.getString(R.string.OnBoardingOverview_user_detail_sub_title)
            var editText = app.getString(R.string.OnBoardingOverview_user_detail_edit)
            var isComplete = false

            // Complete only when the public custom properties and the user detail both count as
            // set. Either one alone leaves the step open.
            if (OnBoardingAssets.isPublicUserDetailSet(onBoardingAssets) && OnBoardingAssets.isUserDetailSet(app,
                            onBoardingAssets, true, true)) {

                title = app.getString(R.string.OnBoardingOverview_user_detail_title)
                subTitle = app.getString(R.string.OnBoardingOverview_user_detail_sub_title_done)
                editText = app.getString(R.string.OnBoardingOverview_user_detail_done)
                isComplete = true
            }

            optionItemList.add(OnBoardingOptionItem(
                count.toString() + ". " + title,
                subTitle,
                editText,
                isComplete,
                OnBoardingOptionItem.OnBoardingOptionItemType.PublicUserDetail))
        }

        // Mirrors the public step but passes false to mean the private side.
        if (OnBoardingAssets.checkPrivateUserDetailDisplay(onBoardingAssets, false) ||
                OnBoardingAssets.checkUserDetailRequirements(app, false, false)) {
            count++

            var title = app.getString(R.string.OnBoardingOverview_private_user_detail_title)
            var subTitle = app.getString(R.string.OnBoardingOverview_private_user_detail_sub_title)
            var editText = app.getString(R.string.OnBoardingOverview_private_user_detail_edit)
            var isComplete = false

            if (OnBoardingAssets.isPrivateUserDetailSet(onBoardingAssets) && OnBoardingAssets.isUserDetailSet(app,
                            onBoardingAssets, false, true)) {

                title = app.getString(R.string.OnBoardingOverview_private_user_detail_title)
                subTitle = app.getString(R.string.OnBoardingOverview_private_user_detail_sub_title_done)
                editText = app.getString(R.string.OnBoardingOverview_private_user_detail_done)
                isComplete = true
            }

            optionItemList.add(OnBoardingOptionItem(
                count.toString() + ". " + title,
                subTitle,
                editText,
                isComplete,
                OnBoardingOptionItem.OnBoardingOptionItemType.PrivateUserDetail))
        }

        // The plan step appears only when a plan is required and was not already set when
        // onboarding started.
        if (OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets)) {
            count++

            var title = app.getString(R.string.OnBoardingOverview_plan_title)
            var subTitle = app.getString(R.string.OnBoardingOverview_plan_sub_title)
            var editText = app.getString(R.string.OnBoardingOverview_plan_edit)
            var isComplete = false

            if (OnBoardingAssets.isPlanSet(onBoardingAssets)) {
                // Calendar millis are divided by 1000 and narrowed to Int seconds for the
                // formatter, for example 1,700,000,000,000 ms becomes 1,700,000,000.
                val startDate = AppUtil.getCalendarInstance(app, onBoardingAssets.selectedPlan.effectiveDate, 0)
                val endDate = AppUtil.getCalendarInstance(app, onBoardingAssets.selectedPlan.expiryDate, 0)
                val startDateString = AppUtil.dateStringMMMD_YYYY(app.applicationContext, (startDate.timeInMillis / 1000).toInt())
                var endDateString = "No end Date"
                // An expiry equal to or earlier than the effective date is treated as open-ended
                // and shows "No end Date".
                if (onBoardingAssets.selectedPlan.expiryDate > onBoardingAssets.selectedPlan.effectiveDate) {
                    endDateString = AppUtil.dateStringMMMD_YYYY(app.applicationContext, (endDate.timeInMillis / 1000).toInt())
                }

                title = onBoardingAssets.selectedPlan.planName
                subTitle = "$startDateString - $endDateString"
                editText = app.getString(R.string.OnBoardingOverview_plan_done)
                isComplete = true
            }

            optionItemList.add(OnBoardingOptionItem(
                count.toString() + ". " + title,
                subTitle,
                editText,
                isComplete,
                OnBoardingOptionItem.OnBoardingOptionItemType.Plan))
        }

        if (OnBoardingAssets.checkPaymentMethodRequirements(onBoardingAssets)) {
            count++

            var title = app.getString(R.string.OnBoardingOverview_payment_title)
            var subTitle = app.getString(R.string.OnBoardingOverview_payment_sub_title)
            var editText = app.getString(R.string.OnBoardingOverview_payment_edit)
            var isComplete = false

            if (OnBoardingAssets.isPaymentMethodSet(onBoardingAssets)) {
                title = app.getString(R.string.OnBoardingOverview_payment_title_done)
                // Once a card is chosen, the subtitle shows its type name and last four digits in
                // place of the prompt text.
                subTitle = onBoardingAssets.paymentMethod.typeName + " ending in " + onBoardingAssets.paymentMethod.last4
                editText = app.getString(R.string.OnBoardingOverview_plan_done)
                isComplete = true
            }

            optionItemList.add(OnBoardingOptionItem(
                count.toString() + ". " + title,
                subTitle,
                editText,
                isComplete,
                OnBoardingOptionItem.OnBoardingOptionItemType.PaymentMethod))
        }

        // Returns the same list now stored in the field.
        return optionItemList
    }

    /**
     * Only updates the shared assets. The view has to rebuild the list to show the change.
     */
    override fun setSelectedPlan(plan: MemberPlan) {
        onBoardingAssets.selectedPlan = plan
    }

    /**
     * Replaces the contents of the chosen public or private list in place. userDetail is
     * overwritten in both cases, even with null.
     */
    override fun setSavedCustomProperties(
        customProperties: ArrayList<CustomProperty>,
        userDetail: UserDetail?,
        isPublic: Boolean
    ) {
        if (isPublic) {
            onBoardingAssets.publicCustomProperties.clear()
            onBoardingAssets.publicCustomProperties.addAll(customProperties)
        } else {
            onBoardingAssets.privateCustomProperties.clear()
            onBoardingAssets.privateCustomProperties.addAll(customProperties)
        }
        onBoardingAssets.userDetail = userDetail
    }

    /**
     * Fetches the venue and hands its payout gateway to the view's add-card handler. Errors other
     * than VolleyNetworkException only stop the refresh indicator.
     */
    override fun getPayoutMethods() {
        view?.showRefreshing(true, false)
        disposable.addAll(
            venueRepository.getVenue(false)
                .subscribe({
                    view?.showRefreshing(false, false)
                    view?.addCardPressed(it.payoutGateway)
                }, {
                    view?.showRefreshing(false, false)
                    if (it is VolleyNetworkException) {
                        view?.showError(it.code, it.errorMessage, it.detail)
                    }
                })
        )
    }

    override fun loadPaymentMethods() {
        view?.showRefreshing(true, false)
        // Loads the member's cards for the org and member ids held in the assets, then rebuilds
        // the option list so the payment step shows the result.
        disposable.addAll(paymentRepository.getCard(onBoardingAssets.orgId, onBoardingAssets.memberId)
            .subscribe({
                if (!it.cards.isEmpty()) {
                    // Prefer the default card, otherwise fall back to the first one
                    for (i in 0 until it.cards.size) {
                        // The loop does not stop at the first match, so if several cards are
                        // flagged default, the last one wins.
                        if (it.cards[i].defaultCard) {
                            onBoardingAssets.paymentMethod = it.cards[i]
                        }
                    }

                    // The first card is used only when no payment method is set yet. A method
                    // chosen earlier is kept when no card is flagged default.
                    if (onBoardingAssets.paymentMethod == null && it.cards.size > 0) {
                        onBoardingAssets.paymentMethod = it.cards[0]
                    }
                }
                view?.showRefreshing(false, false)
                view?.refreshListView(getOnBoardingOptionItems(getOnBoardingAssets()))
            }, {
                view?.showRefreshing(false, false)

                if (it is VolleyNetworkException) {
                    view?.showError(it.code, it.errorMessage, it.detail)
                }
            })
        )
    }

    /**
     * Skips the subscription request and goes straight to the next page when the plan step was
     * part of this flow or memberStatus equals 1. Otherwise it subscribes the member with null
     * plan arguments and navigates only if that succeeds.
     */
    override fun finishOnboarding(context: Context) {
        if (OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets) || onBoardingAssets.memberStatus == 1) {
            OptixNavUtils.OnBoarding.nextOnBoardingPage(context, 1, onBoardingAssets)
            return
        }

        view?.showRefreshing(true, false)
        disposable.addAll(
            requestManager
                .subscribeToPlan(onBoardingAssets.memberId, null, null, null).withDefaultThreading()
                .subscribe({
                    view?.showRefreshing(false, false)
                    OptixNavUtils.OnBoarding.nextOnBoardingPage(context,1,onBoardingAssets)
                }, {
                    view?.showRefreshing(false, false)

                    if (it is VolleyNetworkException) {
                        view?.showError(it.code, it.errorMessage, it.detail)
                    }
                }))
    }

    /**
     * True only when every step that applies is satisfied; each clause reads "if this is required,
     * it must be set". For example, if payment is required but no card is set, the result is
     * false. The display checks pass true here, while the list builder passes false.
     */
    override fun isOnBoardingDone(onBoardingAssets: OnBoardingAssets): Boolean {
        return (!OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets) || OnBoardingAssets.isPlanSet(onBoardingAssets)) &&
                !(OnBoardingAssets.checkPaymentMethodRequirements(onBoardingAssets) && !OnBoardingAssets.isPaymentMethodSet(onBoardingAssets)) &&
                !(OnBoardingAssets.checkPublicUserDetailDisplay(onBoardingAssets, true) && !OnBoardingAssets.isPublicUserDetailSet(onBoardingAssets)) &&
                !(OnBoardingAssets.checkPrivateUserDetailDisplay(onBoardingAssets, true) && !OnBoardingAssets.isPrivateUserDetailSet(onBoardingAssets)) &&
                !(OnBoardingAssets.checkUserDetailRequirements(app, true) && !OnBoardingAssets.isUserDetailSet(app, onBoardingAssets, true))
    }

    override fun saveState(outState: Bundle) {
    }

}
