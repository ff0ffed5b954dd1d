/*
 * Declares the remote source of plan data that PlansRepository reads; PlansApi implements it,
 * every call returns an RxJava Single, and Optional marks results where a plan or invoice may be
 * absent.
 */
package prilatia.net.optixapp.plans

import io.reactivex.Single
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.utilities.Optional

interface PlansRemoteDataStore {
    fun getVenuePlans(venueId: Int): Single<List<MemberPlan>>
    fun memberPlans(): Single<List<MemberPlan>>
    fun allPlans(): Single<List<MemberPlan>>

    fun findBestPlanForBooking(memberId: Int, wsId: Int, durationInSeconds: Int): Single<Optional<MemberPlan>>
    fun getMemberPlanPrice(memberId: Int, planId: Int, startDate: String, endDate: String?): Single<Invoice>
    fun subscribeToPlan(memberId: Int, planId: Int?, startDate: String?, endDate: String?): Single<Optional<Invoice>>
}
