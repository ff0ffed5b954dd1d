/*
 * Contracts that let a view model be told when a view attaches or detaches.
 */
package prilatia.net.optixapp.utilities;

import android.support.annotation.NonNull;

public interface Lifecycle {

    interface View {

    }

    interface ViewModel {

        void onViewAttached(@NonNull View view);

        void onViewDetached();
    }
}
