/*
 * Serves as the app-facing entry point for payment operations. Each method forwards to paymentApi,
 * a PaymentAPI built from the constructor's retrofit, auth and venueManager, and then applies
 * withDefaultThreading to the returned Flowable. getCardsWithTeamInfo also repackages the fetched
 * cards and auto-pay flag together with the team into a TeamPaymentMethod.
 */
package prilatia.net.optixapp.payments

import io.reactivex.Flowable
import retrofit2.Retrofit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIInvoicingService
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.payments.model.TeamPaymentMethod
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

class PaymentRepository(
    private val app: PrilatiaApplication,
    retrofit: Retrofit,
    auth: AuthManager,
    venueManager: VenueManager
) {
    @Deprecated(message = "Use paymentApi instead")
    private val remoteDataStore: PaymentRemoteDataStore = PaymentRemoteDataStoreRxImpl(APIInvoicingService(app))
    /**
     * Created once per repository and shared by all of its public methods.
     */
    private val paymentApi: PaymentRemoteDataStore = PaymentAPI(retrofit, app, auth, venueManager)

    fun getCard(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo> {
        return paymentApi.getCard(orgId, memberId)
            .withDefaultThreading()
    }

    fun getCardsWithTeamInfo(team: Organization): Flowable<TeamPaymentMethod> {
        // Passes -1 as memberId, so the request is keyed by org_id whenever organizationId > -1.
        return paymentApi.getCard(team.organizationId, -1)
            .map { TeamPaymentMethod(team, it.cards, it.autoPayEnabled) }
            .withDefaultThreading()
    }

    fun setDefaultCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        return paymentApi.setDefaultCard(paymentId, processorId).withDefaultThreading()
    }

    /**
     * An orgId > -1 routes to the organization endpoint; otherwise memberId is sent to the member
     * endpoint.
     */
    fun setAutoPayment(orgId: Int, memberId: Int, autoPayment: Boolean): Flowable<Boolean> {
        return paymentApi.setAutoPayment(orgId, memberId, autoPayment).withDefaultThreading()
    }

    fun removeCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        return paymentApi.removeCard(paymentId, processorId).withDefaultThreading()
    }

    /**
     * memberId is passed along, but PaymentAPI derives the invoice type from orgId alone.
     */
    fun payInvoice(invoiceId: Int, orgId: Int, memberId: Int, paymentId: Int): Flowable<Boolean> {
        return paymentApi.payInvoice(invoiceId, orgId, memberId, paymentId).withDefaultThreading()
    }

    /**
     * The argument order is memberId then orgId, unlike getCard and setAutoPayment, which take
     * orgId first.
     */
    fun addCard(memberId: Int, orgId: Int, stripeTokenId: String): Flowable<Boolean> {
        return paymentApi.addCard(memberId, orgId, stripeTokenId).withDefaultThreading()
    }
}
