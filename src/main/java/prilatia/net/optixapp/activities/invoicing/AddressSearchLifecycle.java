package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.location.Address;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Contract between the address search screen and its view model.
 */
public interface AddressSearchLifecycle {

    interface View extends Lifecycle.View {
        void showAddresses(List<Address> addressList);

        void showRefreshing(boolean show, boolean isManuallyDraggedCase);

        void showError(int messageId, String subject, String body);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        /**
         * Reads the "query" extra the screen was started with.
         */
        void initState(Intent intent);

        String getGivenQuery();

        /**
         * Starts a search for addresses matching the text; results go to View.showAddresses.
         */
        void searchAddress(String filter);
    }
}
