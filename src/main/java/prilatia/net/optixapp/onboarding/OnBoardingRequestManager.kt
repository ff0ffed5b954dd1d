/*
 * Collects everything the onboarding flow needs for the signed-in user into one OnBoardingAssets
 * value. getOnBoardingAssets resets the cached fields and loads the member. getExtraOnBoardingInfo
 * then runs a strict chain: venue plans, the member's cards, user details, public and private
 * custom properties and, for a team admin, the team's cards. Each step stores its result in a
 * mutable field of this class. initiateOnBoardingAssets reads those fields to choose the user type
 * and decide whether a plan or payment is required, so the fields hold partial values until the
 * chain emits.
 */
package prilatia.net.optixapp.onboarding

import io.reactivex.Flowable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class OnBoardingRequestManager(
    private val app: PrilatiaApplication,
    private val venueRepository: VenueRepository,
    private val userRepository: UserRepository,
    private val paymentRepository: PaymentRepository,
    private val plansRepository: PlansRepository
) {

    /**
     * Set from member.onBoardingDone() during a load; clearOnBoardingCache does not reset it, so
     * it keeps the last loaded value.
     */
    var onBoardingDone: Boolean = false
    /**
     * Also left alone by clearOnBoardingCache, so it keeps the previous user's details until the
     * getUserProperty step replaces it.
     */
    var userDetails: UserDetail? = null

    var memberStatus: Int = Member.PENDING_MEMBER
    /**
     * Zero means the member is not exempt; initiateOnBoardingAssets treats only 0 as needing
     * payment on the member side.
     */
    var memberPaymentMethodExempt: Int = 0
    var plans: ArrayList<MemberPlan> = arrayListOf()
    var organizations: ArrayList<Organization> = arrayListOf()
    var memberPaymentMethods: PaymentMethodInfo = PaymentMethodInfo(listOf(), false)
    var teamPaymentMethods: PaymentMethodInfo = PaymentMethodInfo(listOf(), false)
    var memberPlans: ArrayList<MemberPlan> = arrayListOf()
    var publicCustomProperties: ArrayList<CustomProperty> = arrayListOf()
    var privateCustomProperties: ArrayList<CustomProperty> = arrayListOf()

    /**
     * Each read starts a fresh load and clears the cache; it differs from activeOnBoardingAssets
     * only in the activeOnBoarding flag carried into the result.
     */
    val onBoardingAssets: Flowable<OnBoardingAssets>
        get() = getOnBoardingAssets(false)

    val activeOnBoardingAssets: Flowable<OnBoardingAssets>
        get() = getOnBoardingAssets(true)

    private fun getVenuePlans(): Flowable<List<MemberPlan>> {
        return plansRepository.getVenuePlans(venueRepository.getVenueId()).withDefaultThreading()
    }

    private fun getMember(memberId: Int): Flowable<Member> {
        return userRepository.getMember(memberId, true).withDefaultThreading()
    }

    /**
     * Callers pass -1 for the id they are not using: member cards use orgId -1 and team cards use
     * memberId -1.
     */
    internal fun getCards(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo> {
        return paymentRepository.getCard(orgId, memberId).withDefaultThreading()
    }

    private fun updateMemberStatus(memberId: Int, memberStatus: Int): Flowable<Member> {
        return userRepository.updateMember(memberId, memberStatus, -1, -1).withDefaultThreading()
    }


    fun getMemberPlanPrice(memberId: Int, planId: Int, startDate: String, endDate: String?): Flowable<Invoice> {
        return plansRepository.getMemberPlanPrice(memberId, planId, startDate, endDate).withDefaultThreading().toFlowable()
    }

    fun subscribeToPlan(memberId: Int, planId: Int?, startDate: String?, endDate: String?): Flowable<Optional<Invoice>> {
        return plansRepository.subscribeToPlan(memberId, planId, startDate, endDate).withDefaultThreading().toFlowable()
    }

    private fun getCustomProperty(memberId: Int, isPublic: Boolean): Flowable<List<CustomProperty>> {
        // The "venues_members" scope with the venue id selects this member's venue-level
        // properties, and isPublic picks the public or the private list.
        return userRepository.getCustomProperties(venueRepository.getVenueId(), "venues_members", memberId, isPublic, null).withDefaultThreading()
    }

    private fun getUserProperty(userId: Int): Flowable<UserDetail> {
        return userRepository.getUserDetail(userId).withDefaultThreading()
    }

    /**
     * Resets every field that initiateOnBoardingAssets reads except userDetails, so stale lists
     * from an earlier load cannot leak into the new result.
     */
    private fun clearOnBoardingCache() {
        memberStatus = Member.PENDING_MEMBER
        memberPaymentMethodExempt = 0
        plans = arrayListOf()
        organizations = arrayListOf()
        memberPaymentMethods = PaymentMethodInfo(ArrayList(), false)
        teamPaymentMethods = PaymentMethodInfo(ArrayList(), false)
        memberPlans = arrayListOf()
        publicCustomProperties = arrayListOf()
        privateCustomProperties = arrayListOf()
    }

    private fun getOnBoardingAssets(activeOnBoarding: Boolean): Flowable<OnBoardingAssets> {
        clearOnBoardingCache()
        val user = APIAuthService.getAuthenticatedUser(app)
        // With no authenticated user nothing is requested, and the stream fails with
        // IllegalArgumentException.
        if (user != null) {
            return getMember(user.memberId).flatMap { member ->
                memberPaymentMethodExempt = member.paymentMethodExempt
                // Only organizations whose membershipStatus is "1" count. For example, a member of
                // two teams with statuses "1" and "0" keeps just the first team.
                organizations = ArrayList(member.organizationArrayList.filter { it.membershipStatus == "1" })
                memberPlans = member.memberPlanArrayList
                onBoardingDone = member.onBoardingDone()

                return@flatMap Flowable.just(member)
            }.flatMap { member ->
                memberStatus = member.status
                // memberStatus must be stored before the extra-info chain, because
                // initiateOnBoardingAssets copies it into the result at the end.
                return@flatMap getExtraOnBoardingInfo(user, activeOnBoarding)
            }
        }

        return Flowable.error(IllegalArgumentException("No user found."))
    }

    /**
     * Each flatMap waits for the previous request, so an error at any step ends the whole chain
     * without emitting assets.
     */
    private fun getExtraOnBoardingInfo(user: User, activeOnBoarding: Boolean = false): Flowable<OnBoardingAssets> {
        return getVenuePlans().flatMap { memberPlanArrayList ->
            val publicMemberPlans = ArrayList<MemberPlan>()
            for (plan in memberPlanArrayList) {
                // Only plans with privatePlan equal to 0 are offered; private plans are dropped
                // here.
                if (plan.privatePlan == 0)
                    publicMemberPlans.add(plan)
            }
            plans = publicMemberPlans

            // The member id is read from APIAuthService here, while the later steps use the user
            // object's ids.
            return@flatMap getCards(-1, APIAuthService.getMemberId(app.applicationContext))
        }.flatMap {
            memberPaymentMethods = it
            return@flatMap getUserProperty(user.userId)
        }.flatMap {
            userDetails = it
            return@flatMap getCustomProperty(user.memberId, true)
        }.flatMap {
            publicCustomProperties = ArrayList(it)
            return@flatMap getCustomProperty(user.memberId, false)
        }.flatMap {
            privateCustomProperties = ArrayList(it)
            // Re-emits the filtered organizations so the last step can look for an admin role.
            return@flatMap Flowable.just(organizations)
        }.flatMap { arrayList ->
            val organizationAdmin = arrayList.find { it.admin == "1" }
            //if I am an admin of a team can check payment method of a team else normal user check
            if (organizationAdmin != null)
                // Only the first organization where admin is "1" has its team cards fetched;
                // otherwise teamPaymentMethods stays empty from the cache reset.
                return@flatMap getCards(organizationAdmin.organizationId, -1).flatMap { paymentMethods ->
                    teamPaymentMethods = paymentMethods
                    return@flatMap initiateOnBoardingAssets(activeOnBoarding)
                }
            else {
                return@flatMap initiateOnBoardingAssets(activeOnBoarding)
            }
        }
    }

    private fun initiateSkipOnBoardingAssets(): Flowable<OnBoardingAssets> {
        return Flowable.just(OnBoardingAssets(false))
    }

    internal fun initiateOnBoardingAssets(activeOnBoarding: Boolean): Flowable<OnBoardingAssets> {
        var isOrganizationAdmin = false
        var isSimpleUser = false
        var teamExempt = false
        var organizationId = -1

        val user = APIAuthService.getAuthenticatedUser(app.applicationContext)
        // Falls back to -1 when no user is authenticated.
        val memberId = user?.memberId ?: -1
        var onBoardingUserType: Int = OnBoardingAssets.ON_BOARDING_NORMAL_USER

        var paymentMethod: PaymentMethod? = null
        if (memberPaymentMethods.cards.isNotEmpty()) {
            // Only the first stored member card is used as the payment method.
            paymentMethod = memberPaymentMethods.cards[0]
        }

        if (organizations.isNotEmpty()) {
            // An admin organization is preferred; otherwise the first one decides. For example,
            // with teams [member, admin] the second is used and the user becomes a team admin.
            val organization = organizations.find { it.admin == "1" } ?: organizations[0]
            teamExempt = organization.paymentMethodExempt == "1"
            organizationId = organization.organizationId
            onBoardingUserType = OnBoardingAssets.ON_BOARDING_TEAM_USER

            if (organization.admin == "1") {
                isOrganizationAdmin = true
                onBoardingUserType = OnBoardingAssets.ON_BOARDING_TEAM_ADMIN
                // The member's own card takes precedence, and the team's first card is used only
                // when the member has none.
                if (paymentMethod == null && teamPaymentMethods.cards.isNotEmpty()) //Team Admin can also add their card
                    paymentMethod = teamPaymentMethods.cards[0]
            } else {
                isSimpleUser = true
            }
        }

        // && binds tighter than ||. With the setting on, an admin of a non-exempt team needs
        // payment even if memberPaymentMethodExempt is 1. A plain team member with exemption 1
        // does not.
        val isPaymentRequired = OnBoardingCheckUtil.isPaymentRequired(app) &&
                (isOrganizationAdmin && !teamExempt || memberPaymentMethodExempt == 0)
        // A plan is demanded only from users with no qualifying team and only when at least one
        // public venue plan exists.
        val isPlanRequired = OnBoardingCheckUtil.isPlanRequired(app) && plans.size > 0 &&
                !isOrganizationAdmin && !isSimpleUser

        val onBoardingAssets = OnBoardingAssets(
            memberId, organizationId,
            onBoardingUserType, memberStatus, memberPaymentMethodExempt,
            isOrganizationAdmin, isSimpleUser, isPlanRequired, isPaymentRequired,
            plans, memberPlans, paymentMethod, publicCustomProperties, privateCustomProperties,
            userDetails, activeOnBoarding
        )

        OnBoardingCheckUtil.logOnBoardingDetails(onBoardingAssets)
        return Flowable.just(onBoardingAssets)
    }
}
