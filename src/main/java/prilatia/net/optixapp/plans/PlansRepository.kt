/*
 * Sits between callers and PlansRemoteDataStore and forwards each call to the store. It turns the
 * plan-list Singles into Flowables and applies withDefaultThreading to every result except the
 * best-plan lookup.
 */
package prilatia.net.optixapp.plans

import io.reactivex.Flowable
import io.reactivex.Single
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

class PlansRepository(private val remoteDataStore: PlansRemoteDataStore,
                      private val authManager: AuthManager) {

    /**
     * toFlowable emits the one list and then completes, so each subscription yields a single
     * value.
     */
    fun getMemberPlans(): Flowable<List<MemberPlan>> {
        return remoteDataStore.memberPlans().toFlowable().withDefaultThreading()
    }

    /**
     * Takes the member id from AuthManager instead of the caller and returns the store's Single as
     * is, without withDefaultThreading.
     */
    fun findBestPlanForBooking(wsId: Int, duration: Int): Single<Optional<MemberPlan>> {
        return remoteDataStore.findBestPlanForBooking(authManager.memberId(), wsId, duration)
    }

    fun getVenuePlans(venueId: Int): Flowable<List<MemberPlan>> {
        return remoteDataStore.getVenuePlans(venueId).toFlowable().withDefaultThreading()
    }

    fun getMemberPlanPrice(memberId: Int,
                           planId: Int,
                           startDate: String,
                           endDate: String?): Single<Invoice> {

        return remoteDataStore.getMemberPlanPrice(memberId, planId, startDate, endDate).withDefaultThreading()
    }

    fun subscribeToPlan(memberId: Int, planId: Int?, startDate: String?, endDate: String?): Single<Optional<Invoice>> {
        return remoteDataStore.subscribeToPlan(memberId, planId, startDate, endDate).withDefaultThreading()
    }
}
