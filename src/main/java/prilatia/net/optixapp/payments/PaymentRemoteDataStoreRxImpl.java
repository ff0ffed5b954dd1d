/*
 * Implements PaymentRemoteDataStore by refusing every operation: each of the six methods throws
 * IllegalArgumentException naming PaymentApi instead of returning a Flowable. The invoicing
 * service is taken in the constructor and kept in a final field.
 */
package prilatia.net.optixapp.payments;

import io.reactivex.Flowable;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.payments.model.PaymentMethodInfo;

/**
 * Package-private and final, so only code in this package can create it, and only by supplying an
 * APIInvoicingService.
 */
final class PaymentRemoteDataStoreRxImpl implements PaymentRemoteDataStore {

    private final APIInvoicingService apiInvoiceService;

    PaymentRemoteDataStoreRxImpl(APIInvoicingService apiInvoiceService) {
        this.apiInvoiceService = apiInvoiceService;
    }

    @NotNull
    @Override
    public Flowable<Boolean> setDefaultCard(int ownerId, int cardId) {
        // The exception is thrown when the method is called rather than emitted through a
        // Flowable, so the caller gets it synchronously and no stream is ever subscribed.
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<PaymentMethodInfo> getCard(int ownerId, int cardId) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> removeCard(int ownerId, int cardId) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> payInvoice(int ownerId, int invoiceId, int cardId, int amount) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> addCard(int ownerId, int organizationId, @NotNull String token) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> setAutoPayment(int ownerId, int organizationId, boolean enabled) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

}
