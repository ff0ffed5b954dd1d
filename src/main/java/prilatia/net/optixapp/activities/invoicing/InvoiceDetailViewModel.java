/*
 * Keeps the invoice id and type taken from the starting intent, fetches the invoice through
 * APIUserService and sends emails through APIInvoicingService. It acts as the callback for both
 * services and passes results to the view that is currently attached. Calls are expected in this
 * order: initState, then onViewAttached, which starts a load, then onViewDetached. A result that
 * arrives while no view is attached is dropped, except the loaded invoice itself, which is still
 * stored for getInvoice.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.utilities.Lifecycle;

import timber.log.Timber;

public final class InvoiceDetailViewModel implements
        InvoiceDetailLifecycle.ViewModel,
        APIUserService.APIUserService_GetUserInvoiceDetail,
        APIInvoicingService.APIInvoicingService_SendEmail {

    /**
     * This sentinel stands for a missing extra, since getIntExtra needs a default value.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;

    // region fields
    private final APIUserService apiUserService;
    private final APIInvoicingService apiInvoicingService;
    private int invoiceId = NO_VALUE;
    private APIUserService.InvoiceType invoiceType = null;
    private DetailInvoice detailInvoice;
    private InvoiceDetailLifecycle.View view;
    // endregion

    // region ctor
    InvoiceDetailViewModel(PrilatiaApplication application) {
        apiUserService = new APIUserService(application);
        apiInvoicingService = new APIInvoicingService(application);
    }
    // endregion

    // region ViewModel
    @Override
    public void initState(Intent startingIntent) {
        // A missing id is stored as NO_VALUE.
        invoiceId = startingIntent.getIntExtra(DetailInvoiceActivity.EXTRA_INVOICE_ID, NO_VALUE);
        int tempType = startingIntent.getIntExtra(DetailInvoiceActivity.EXTRA_INVOICE_TYPE, NO_VALUE);
        if (tempType != NO_VALUE)
        {
            // The stored ordinal is mapped back to the enum; an ordinal outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            invoiceType = APIUserService.InvoiceType.values()[tempType];
        }
    }

    @Override
    public void saveState(Bundle outState) {
    }
    // endregion

    // region View.ViewModel
    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        // The view passed in must implement InvoiceDetailLifecycle.View, or this cast throws.
        this.view = (InvoiceDetailLifecycle.View) view;
        // The screen closes only when both extras are missing; if just one is missing, the load
        // still runs with NO_VALUE or a null type.
        if (invoiceId == NO_VALUE && invoiceType == null) {
            Timber.w("Cannot display invoice detail screen. No invoice details passed. Make sure you pass required information.");
            this.view.close();
            return;
        }
        loadInvoice();
    }

    @Override
    public void onViewDetached() {
        // Later service callbacks check for null here and skip the view.
        view = null;
    }

    @Override
    public DetailInvoice getInvoice() {
        return detailInvoice;
    }

    @Override
    public boolean isOrganizationInvoice() {
        // A null type counts as not an organization invoice.
        return invoiceType == APIUserService.InvoiceType.Organization;
    }

    @Override
    public void loadInvoice() {
        // loadInvoice and sendEmail use the view without a null check, so they need an attached
        // view.
        view.showRefreshing(true);
        apiUserService.getUserInvoiceDetail(invoiceId, invoiceType, this);
    }

    @Override
    public void sendEmail(String text, boolean isOrgInvoice) {
        view.showRefreshing(true);
        apiInvoicingService.sendEmail(invoiceId, text, isOrgInvoice, this);
    }
    // endregion

    // region APIUserService_GetUserInvoiceDetail
    @Override
    public void apiUserService_GetUserInvoiceDetailSuccess(DetailInvoice detailInvoice) {
        // Stored even when no view is attached, so getInvoice returns the latest result
        // afterwards.
        this.detailInvoice = detailInvoice;
        if (view != null) {
            view.showRefreshing(false);
            view.showInvoice(detailInvoice);
        }
    }

    @Override
    public void apiUserService_GetUserInvoiceDetailFailed(int serverErrorCodeShowInParentheses, String errorMessageTitle, String errorMessageSubtitle) {
        if (view != null) {
            view.showRefreshing(false);
            view.showError(serverErrorCodeShowInParentheses, errorMessageTitle, errorMessageSubtitle, false);
        }
    }
    // endregion

    // region APIInvoicingService_SendEmail
    @Override
    public void apiInvoicingService_SendEmailSuccess(String email) {
        if (view != null) {
            view.showRefreshing(false);
            // The returned address is not used; the toast text is always the same.
            view.showToast("Email successfully sent");
        }
    }

    @Override
    public void apiInvoicingService_SendEmailFailed(String email, int serverErrorCodeShowInParentheses, String errorMessageTitle, String errorMessageSubtitle) {
        if (view != null) {
            view.showRefreshing(false);
            // Passing true tells the view to keep the screen open after the error dialog.
            view.showError(serverErrorCodeShowInParentheses, errorMessageTitle, errorMessageSubtitle, true);
        }
    }
    // endregion
}
