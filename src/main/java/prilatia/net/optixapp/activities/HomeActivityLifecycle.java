/*
 * Contract between HomeActivity and its view model, extending the shared Lifecycle types. View
 * lists the callbacks the model pushes to the screen, and ViewModel the location requests,
 * fragment caches and selection calls the activity makes.
 */
package prilatia.net.optixapp.activities;

import java.util.List;

import javax.annotation.Nullable;

import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

interface HomeActivityLifecycle {

    interface View extends Lifecycle.View {

        void showOnBoardingOverview(OnBoardingAssets onBoardingAssets);

        void showVenueLocations(List<VenueLocation> locations, VenueLocation selectedLocation);

        void showUnreadMessages(Boolean hasUnreadMessages);

        void showUpdateRequired(@Nullable AlertWebview alertWebview);

        void showError(Throwable error);

        void showWrongLocationBottomSheet(VenueLocation option);

        void setBottomNavigationNotification();
    }

    public interface ViewModel extends Lifecycle.ViewModel {

        /**
         * HomeActivity passes false when locations are requested from a tap and true when
         * switchVenueLocation reloads after a selection.
         */
        void getVenueLocations(Boolean lookupLocatingServer);

        int getSelectedVenueLocationId();

        List<Group> getConnectFragmentCache();

        List<FeedItem> getFeedFragmentCache();

        List<Group> getHomePageFragmentCache();

        /**
         * Called before each tab switch, ahead of the new fragment reading the caches below.
         */
        void saveFragmentCache();

        void clearFeedCache();

        void selectVenueLocation(int venueId, int locationId);
    }
}
