/*
 * Wraps the plan-related HTTP endpoints behind PlansRemoteDataStore. A private Retrofit interface
 * declares each request, and each override adds the access token and member id from AuthManager,
 * sends the call, runs convertToJson, maps the JSON into MemberPlan or Invoice models and applies
 * onNewThread. Requests with optional inputs first build a form field map, so which keys are sent
 * depends on which arguments are null or empty.
 */
package prilatia.net.optixapp.plans

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.plans.model.PlanKotlin
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread

class PlansApi(retrofit: Retrofit,
               private val auth: AuthManager): PlansRemoteDataStore {

    /**
     * Retrofit generates this interface's implementation from the annotations; authenticated calls
     * carry the token in an access_token header, while the venue lookup sends none.
     */
    private interface Api {
        @GET("venues/get/{venueId}/")
        fun getVenuePlans(@Path("venueId") venueId: String,
                          @Query("scope") scope: String?,
                          @Query("portal") portal: String = "1"): Single<ResponseBody>

        @GET("scheduler/getMemberPlans/")
        fun getMemberPlans(@Header("access_token") token: String,
                           @Query("member_id") memberId: Int): Single<ResponseBody>

        @GET("members/bookings/bestPlan/")
        fun findBestPlanForBooking(@Header("access_token") token: String,
                                   @Query("member_id") memberId: Int,
                                   @Query("ws_id") workSpaceId: Int,
                                   @Query("duration") durationInSeconds: Int):Single<ResponseBody>

        @FormUrlEncoded
        @POST("plans/members/getPrice/")
        fun getMemberPlanPrice(@Header("access_token") token: String,
                               @FieldMap values: HashMap<String, Any>): Single<ResponseBody>

        @FormUrlEncoded
        @POST("plans/members/selfSubscribe/")
        fun subscribeToPlan(@Header("access_token") token: String,
                            @FieldMap values: HashMap<String, Any>): Single<ResponseBody>

        @GET("plans/")
        fun getAllPlans(@Header("access_token") token: String,
                        @Query("venue_id") venueId: Int): Single<RetrofitResponse<List<PlanKotlin>>>
    }

    /**
     * Created once per PlansApi, so every request reuses the same generated proxy.
     */
    private val api = retrofit.create(Api::class.java)

    /**
     * Throws at call time instead of returning an error Single, so the exception reaches the
     * caller directly and no subscriber sees it; callers must not invoke it.
     */
    override fun allPlans(): Single<List<MemberPlan>> {
        throw UnsupportedOperationException("Not supported. The app should not fetch all plans organization has due to heavy latency.")
    }

    override fun memberPlans(): Single<List<MemberPlan>> {
        // Each index from 0 to length-1 of the plans array becomes a MemberPlan, e.g. indices 0,
        // 1, 2 for three entries; an empty array gives the empty range 0..-1 and so an empty list,
        // while a missing plans key makes getJSONArray throw inside map, which the Single delivers
        // as an error.
        return api.getMemberPlans(auth.accessToken(),
                auth.memberId()).convertToJson().map { json ->
            val array = json.getJSONArray("plans")
            (0..(array.length() -1)).map {
                MemberPlan(array.getJSONObject(it))
            }
        }.onNewThread()
    }

    override fun findBestPlanForBooking(memberId: Int, wsId: Int, durationInSeconds: Int): Single<Optional<MemberPlan>> {
        return api.findBestPlanForBooking(auth.accessToken(), memberId, wsId, durationInSeconds).convertToJson().onNewThread()
                .map { Optional.empty<MemberPlan>() }
                .onErrorReturn {
                    Optional.empty<MemberPlan>()
        }
    }

    override fun getVenuePlans(venueId: Int): Single<List<MemberPlan>> {

        // The Int venue id is sent as a path string with scope "plans", and the result is parsed
        // the same way as memberPlans.
        return api.getVenuePlans(venueId.toString(), "plans").convertToJson().map { json ->
            val plans = json.getJSONArray("plans")
            (0..(plans.length()-1)).map {
                MemberPlan(plans.getJSONObject(it))
            }
        }.onNewThread()
    }

    override fun getMemberPlanPrice(memberId: Int, planId: Int, startDate: String, endDate: String?): Single<Invoice> {
        val values = hashMapOf<String, Any>("member_id" to memberId,
                "plan_id" to planId,
                "start_date" to startDate)

        // A null or empty endDate means no end: no_end is true and end_date is left out; otherwise
        // no_end is false and end_date is added, and the !! cannot throw because this branch only
        // runs for a non-null endDate.
        if(endDate.isNullOrEmpty()) {
            values["no_end"] = true
        }
        else {
            values["no_end"] = false
            values["end_date"] = endDate!!
        }

        // getJSONObject throws when the response has no invoice, so that case reaches the
        // subscriber as an error rather than as an empty result.
        return api.getMemberPlanPrice(auth.accessToken(), values).convertToJson().map { json ->
            Invoice(json.getJSONObject("invoice"))
        }.onNewThread()
    }

    override fun subscribeToPlan(memberId: Int, planId: Int?, startDate: String?, endDate: String?): Single<Optional<Invoice>> {
        val values = hashMapOf<String, Any>("member_id" to memberId)

        // plan_id is only sent when planId is given.
        planId?.let { values["plan_id"] = it }

        // When startDate is null, none of start_date, no_end or end_date is sent, even if endDate
        // is set.
        if(startDate != null) {
            values["start_date"] = startDate

            if(endDate.isNullOrEmpty()) {
                values["no_end"] = true
            }
            else {
                values["no_end"] = false
                values["end_date"] = endDate!!
            }
        }

        return api.subscribeToPlan(auth.accessToken(), values).convertToJson().map { json ->
            val invoice = json.optJSONObject("invoice")
            // optJSONObject returns null for a missing invoice, so such a response yields an empty
            // Optional instead of an error.
            if(invoice == null)
                Optional.empty()
            else
                Optional.of(Invoice(invoice))
        }.onNewThread()
    }
}
