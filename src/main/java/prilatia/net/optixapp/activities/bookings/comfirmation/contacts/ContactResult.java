/*
 * Callback through which a contact retriever hands back its list of matching contact items.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.support.annotation.NonNull;

import java.util.List;

public interface ContactResult {
    void onContactsRetrieved(@NonNull List<ContactItem> contactItems);
}
