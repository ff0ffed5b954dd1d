/*
 * Contract between the presence status screen and its view model: the view model fetches presence,
 * optionally clearing the cache, and pushes the result or null to the view.
 */
package prilatia.net.optixapp.beacons.ui;

import android.support.annotation.Nullable;

import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.utilities.Lifecycle;

interface PresenceStatusLifecycle {

	interface View extends Lifecycle.View {
		void showPresenceStatus(@Nullable Presence presenceStatus);
	}

	interface ViewModel extends Lifecycle.ViewModel {
		void getPresenceStatus(boolean forceCacheClear);
	}
}
