/*
 * Talks to the payments backend over Retrofit. Each public method builds a parameter map, most of
 * them including the current venue id from venueManager. It then calls one endpoint of the private
 * Api interface, sending the access token from auth as a header, and turns the resulting
 * Single<ResponseBody> into a Flowable. getCard parses the JSON into a PaymentMethodInfo, while
 * the other methods map any emitted result to true. getIdPair and the orgId > -1 test decide
 * whether a call targets an organization or a member.
 */
package prilatia.net.optixapp.payments

import io.reactivex.Flowable
import io.reactivex.Single
import kotlin.collections.HashMap
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.venue.VenueManager

class PaymentAPI(
    val retrofit: Retrofit,
    private val app: PrilatiaApplication,
    private val auth: AuthManager,
    private val venueManager: VenueManager
) :
    PaymentRemoteDataStore {
    /**
     * Built once in init by Retrofit from the Api interface; relative endpoint paths resolve
     * against the retrofit instance's base URL.
     */
    private val api: Api

    init {
        api = retrofit.create(Api::class.java)
    }

    override fun getCard(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo> {
        val params = hashMapOf<String, Any>(
            "venue_id" to venueManager.getVenueId(),
            getIdPair(orgId, memberId)
        )
        // Sent as a GET, so params go into the query string rather than a form body.
        val single = api.getCards(auth.accessToken(), params).convertToJson()
            .map { json ->
                val cards = json.optJSONArray("payment_methods")
                // Each element of payment_methods becomes one PaymentMethod, in array order; an
                // empty array yields an empty list.
                val paymentMethod = (0 until cards.length())
                    .map { PaymentMethod(cards.getJSONObject(it)) }

                // A missing autopayments key falls back to 0, which reads as disabled.
                val autoPayments = json.optInt("autopayments", 0)
                // Any non-zero value counts as enabled, e.g. 2 gives true and 0 gives false.
                PaymentMethodInfo(paymentMethod, autoPayments != 0)
            }
        // Only getCard applies onNewThread inside this class; the Flowable emits the single parsed
        // result or an error.
        return single.onNewThread().toFlowable()
    }

    override fun setDefaultCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        // is_default is always 1, so this call only marks a method as default and never clears it.
        val params = hashMapOf<String, Any>(
            "pm_id" to paymentId,
            "processor_id" to processorId,
            "venue_id" to venueManager.getVenueId(),
            "is_default" to 1
        )
        // The converted value is discarded, so every emitted item is true.
        return api.setDefaultCard(auth.accessToken(), params).convertToBoolean()
            .map { true }.toFlowable()
    }

    override fun payInvoice(
        invoiceId: Int,
        orgId: Int,
        memberId: Int,
        paymentId: Int
    ): Flowable<Boolean> {
        // Follows the same rule as getIdPair: orgId 3 gives "organization" and orgId -1 gives
        // "member", each being the enum name lowercased.
        val type = (if (orgId > -1) APIUserService.InvoiceType.Organization.name
        else APIUserService.InvoiceType.Member.name).lowercase()
        val params = hashMapOf<String, Any>(
            "pm_id" to paymentId,
            "type" to type,
            "invoice_id" to invoiceId
        )
        return api.payInvoice(auth.accessToken(), params).convertToJson().map { true }.toFlowable()
    }

    override fun addCard(memberId: Int, orgId: Int, stripeTokenId: String): Flowable<Boolean> {
        // processor_id and type_id are fixed at 1 for every added card; token_id carries the
        // caller's stripe token.
        val params = hashMapOf<String, Any>(
            getIdPair(orgId, memberId),
            "processor_id" to 1,
            "type_id" to 1,
            "token_id" to stripeTokenId,
            "venue_id" to venueManager.getVenueId()
        )
        return api.addCard(auth.accessToken(), params).convertToJson().map { true }.toFlowable()
    }

    override fun removeCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        val params = hashMapOf<String, Any>(
            "pm_id" to paymentId,
            "processor_id" to processorId,
            "venue_id" to venueManager.getVenueId()
        )
        return api.removeCard(auth.accessToken(), params).convertToBoolean()
            .map { true }.toFlowable()
    }

    override fun setAutoPayment(orgId: Int, memberId: Int, autoPayment: Boolean): Flowable<Boolean> {
        val params = hashMapOf<String, Any>(
            getIdPair(orgId, memberId),
            "autopayments" to if (autoPayment) 1 else 0,
            "venue_id" to venueManager.getVenueId()
        )
        // The endpoint follows the same orgId > -1 test as getIdPair, so org_id params reach the
        // organizations endpoint and member_id params reach the members one.
        return (
            (if (orgId > -1) api.setTeamAutoPayment(auth.accessToken(), params)
            else api.setMemberAutoPayment(auth.accessToken(), params))
        ).convertToBoolean()
            .map { true }
            .toFlowable()
    }

    // A valid organization id takes precedence over the member id
    private fun getIdPair(orgId: Int, memberId: Int): Pair<String, Int> {
        // orgId 0 still counts as valid and gives (org_id, 0); orgId -1 gives (member_id,
        // memberId).
        return if (orgId > -1) Pair("org_id", orgId) else Pair("member_id", memberId)
    }

    /**
     * Every method sends the token in an access_token header; getCards is the only GET with query
     * parameters, and the rest send form-encoded POST bodies.
     */
    private interface Api {
        @GET("payments/getPaymentMethods/")
        fun getCards(
            @Header("access_token") token: String, @QueryMap values: HashMap<String, Any>
        ): Single<ResponseBody>


        @FormUrlEncoded
        @POST("payments/add/")
        fun addCard(
            @Header("access_token") token: String, @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("payments/delete/")
        fun removeCard(
            @Header("access_token") token: String, @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("payments/update/")
        fun setDefaultCard(
            @Header("access_token") token: String, @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        /**
         * Member and organization auto-payment use separate endpoints; setAutoPayment chooses
         * between them by orgId.
         */
        @FormUrlEncoded
        @POST("members/setAutoPayment/")
        fun setMemberAutoPayment(
            @Header("access_token") token: String, @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("organizations/setAutoPayment/")
        fun setTeamAutoPayment(
            @Header("access_token") token: String, @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("invoices/pay/")
        fun payInvoice(
            @Header("access_token") token: String, @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

    }
}
