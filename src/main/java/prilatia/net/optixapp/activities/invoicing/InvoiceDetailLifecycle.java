package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Contract between the invoice detail screen and its view model.
 */
public interface InvoiceDetailLifecycle {

    interface View extends Lifecycle.View {
        void close();

        void showRefreshing(boolean refreshing);

        void showInvoice(DetailInvoice detailInvoice);

        void showToast(String message);

        /**
         * sendingEmail tells the view whether the failure came from the email request or the
         * invoice load.
         */
        void showError(int serverErrorCodeShowInParentheses, String errorMessageTitle, String errorMessageSubtitle, boolean sendingEmail);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        /**
         * Reads the invoice id and type extras; must run before the view attaches.
         */
        void initState(Intent startingIntent);

        void saveState(Bundle outState);

        /**
         * Called when the view intends to get the attached invoice.
         * @return An invoice
         */
        DetailInvoice getInvoice();

        /**
         * Called when the view wants to find out if an invoice is an organization one.
         * @return true if the invoice belongs to an organization
         */
        boolean isOrganizationInvoice();

        /**
         * Called when the view intends to load the attached invoice.
         */
        void loadInvoice();

        /**
         * Called when the view intends to tell the server to email the invoice to the given address.
         * @param text An email address to send the email.
         */
        void sendEmail(String text, boolean isOrgInvoice);
    }
}
