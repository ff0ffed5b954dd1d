package prilatia.net.optixapp.activities;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.user.model.UserNotification;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * View model of HomeActivity. While the home screen is attached it loads the venue locations for
 * the header (and asks the locating server whether the user is somewhere else), keeps the unread
 * messages and feed badges current, checks whether the app needs an update and whether active
 * onboarding still has steps. It also keeps the last cached content of the tab fragments.
 */
public class HomeActivityViewModel implements HomeActivityLifecycle.ViewModel {

    private final PrilatiaApplication app;
    private final ConnectRepository connectRepository;
    private final BookingsRepository bookingsRepository;
    private final UserRepository userRepository;
    private final VenueRepository venueRepository;
    private final FeedRepository feedRepository;
    private final BeaconsRepository beaconsRepository;

    private final OnBoardingRequestManager onBoardingRepository;

    private HomeActivityLifecycle.View view;

    private final CompositeDisposable disposable = new CompositeDisposable();

    private List<VenueLocation> locations = Collections.emptyList();

    // Tab contents as last cached by the repositories; empty until saveFragmentCache finds some.
    private List<Group> connectFragmentCache = Collections.emptyList();
    private List<Group> homePageFragmentCache = Collections.emptyList();
    private List<FeedItem> feedFragmentCache = Collections.emptyList();

    public HomeActivityViewModel(PrilatiaApplication app,
                                 ConnectRepository connectRepository,
                                 BookingsRepository bookingsRepository,
                                 UserRepository userRepository,
                                 VenueRepository venueRepository,
                                 PaymentRepository paymentRepository,
                                 PlansRepository plansRepository,
                                 FeedRepository feedRepository,
                                 BeaconsRepository beaconsRepository) {
        this.app = app;
        this.connectRepository = connectRepository;
        this.bookingsRepository = bookingsRepository;
        this.userRepository = userRepository;
        this.venueRepository = venueRepository;
        this.feedRepository = feedRepository;
        this.beaconsRepository = beaconsRepository;

        this.onBoardingRepository = new OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository);
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (HomeActivityLifecycle.View) view;

        getVenueLocations(true);
        showUnreadMessages();
        refreshUnreadMessages();
        checkAppStatus();
        checkActiveOnBoarding();
        this.view.setBottomNavigationNotification();
        subscribeOnDataChanges();
    }

    @Override
    public void onViewDetached() {
        // Cleared, not disposed, so the next attach can subscribe again.
        disposable.clear();
        this.view = null;
    }

    /**
     * Shows the venue locations with the selected one. With lookupLocatingServer the server is also
     * asked where the user is, and a different location of the venue is offered as a switch.
     */
    @Override
    public void getVenueLocations(final Boolean lookupLocatingServer) {
        disposable.add(venueRepository.getLocations(false)
                .subscribe(new Consumer<List<VenueLocation>>() {
                    @Override
                    public void accept(List<VenueLocation> venueLocations) {
                        locations = venueLocations;
                        VenueLocation selectedLocation = findLocation(getSelectedVenueLocationId());
                        if (view != null) {
                            view.showVenueLocations(venueLocations, selectedLocation);
                        }
                        if (lookupLocatingServer) {
                            lookupCurrentLocation(selectedLocation);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (view != null) {
                            view.showError(throwable);
                        }
                    }
                }));
    }

    @Override
    public int getSelectedVenueLocationId() {
        return PersistenceUtil.getSelectedVenueLocationId(app);
    }

    @Override
    public List<Group> getConnectFragmentCache() {
        return connectFragmentCache;
    }

    @Override
    public List<FeedItem> getFeedFragmentCache() {
        return feedFragmentCache;
    }

    @Override
    public List<Group> getHomePageFragmentCache() {
        return homePageFragmentCache;
    }

    /**
     * Takes what the repositories hold in memory for the selected location; an expired or missing
     * entry leaves the previous list.
     */
    @Override
    public void saveFragmentCache() {
        int locationId = getSelectedVenueLocationId();

        disposable.add(connectRepository.getCachedConnectContent(locationId)
                .subscribe(new Consumer<List<Group>>() {
                    @Override
                    public void accept(List<Group> groups) {
                        connectFragmentCache = groups;
                    }
                }, ignoreError()));

        disposable.add(venueRepository.getCachedHomepageForSelectedVenueLocation()
                .subscribe(new Consumer<List<Group>>() {
                    @Override
                    public void accept(List<Group> groups) {
                        homePageFragmentCache = groups;
                    }
                }, ignoreError()));

        disposable.add(feedRepository.getCachedFeeds(locationId)
                .subscribe(new Consumer<List<FeedItem>>() {
                    @Override
                    public void accept(List<FeedItem> feedItems) {
                        feedFragmentCache = feedItems;
                    }
                }, ignoreError()));
    }

    @Override
    public void clearFeedCache() {
        feedRepository.clearFeedCache();
        feedFragmentCache = Collections.emptyList();
    }

    /**
     * A location of another venue (network apps) first makes that venue current and reloads its
     * data; then the location is selected and the header is refreshed.
     */
    @Override
    public void selectVenueLocation(int venueId, final int locationId) {
        if (venueId != venueRepository.getVenueId()) {
            venueRepository.setVenueId(venueId);
            disposable.add(venueRepository.getFullVenueInfo(true)
                    .subscribe(new Consumer<List<VenueLocation>>() {
                        @Override
                        public void accept(List<VenueLocation> venueLocations) {
                            venueRepository.selectVenueLocation(locationId);
                            getVenueLocations(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            if (view != null) {
                                view.showError(throwable);
                            }
                        }
                    }));
        } else {
            venueRepository.selectVenueLocation(locationId);
            getVenueLocations(false);
        }
    }

    // **********************************************
    // * HomeActivityViewModel private.
    // **********************************************

    private VenueLocation findLocation(int locationId) {
        for (VenueLocation location : locations) {
            if (location.locationId == locationId) {
                return location;
            }
        }
        return null;
    }

    /**
     * The locating server says where the user is; when that is another location of this venue,
     * the view offers to switch to it.
     */
    private void lookupCurrentLocation(final VenueLocation selectedLocation) {
        disposable.add(beaconsRepository.presence(true)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Presence>() {
                    @Override
                    public void accept(Presence presence) {
                        if (!presence.inVenue) return;
                        if (selectedLocation != null && selectedLocation.locationId == presence.locationId) return;

                        VenueLocation currentLocation = findLocation(presence.locationId);
                        if (currentLocation != null && view != null) {
                            view.showWrongLocationBottomSheet(currentLocation);
                        }
                    }
                }, ignoreError()));
    }

    private void showUnreadMessages() {
        if (view != null) {
            view.showUnreadMessages(connectRepository.getUnreadMessagesCount() > 0);
        }
    }

    private void refreshUnreadMessages() {
        disposable.add(connectRepository.refreshUnreadMessageCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) {
                        if (view != null) {
                            view.showUnreadMessages(count > 0);
                        }
                    }
                }, ignoreError()));
    }

    /**
     * An out-of-date app, or a page the server wants shown, goes to the view.
     */
    private void checkAppStatus() {
        disposable.add(userRepository.userNotification()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserNotification>() {
                    @Override
                    public void accept(UserNotification notification) {
                        if (view != null && (!notification.isUpToDate() || notification.getAlertWebview() != null)) {
                            view.showUpdateRequired(notification.getAlertWebview());
                        }
                    }
                }, ignoreError()));
    }

    /**
     * Only when the background check found steps left, and not sooner than six hours after the
     * user last put them off.
     */
    private void checkActiveOnBoarding() {
        if (PersistenceUtil.isActiveOnBoardingDone(app) || !PersistenceUtil.shouldCheckOnBoardingRequirement(app)) {
            return;
        }

        disposable.add(onBoardingRepository.getActiveOnBoardingAssets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnBoardingAssets>() {
                    @Override
                    public void accept(OnBoardingAssets onBoardingAssets) {
                        if (view != null) {
                            view.showOnBoardingOverview(onBoardingAssets);
                        }
                    }
                }, ignoreError()));
    }

    private void subscribeOnDataChanges() {
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) {
                        if (event instanceof Events.ChatMessage) {
                            showUnreadMessages();
                        } else if (event instanceof Events.UnreadFeedEvent) {
                            if (view != null) {
                                view.setBottomNavigationNotification();
                            }
                        }
                    }
                }, ignoreError()));
    }

    /**
     * For lookups whose failure leaves the screen as it is.
     */
    private static Consumer<Throwable> ignoreError() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        };
    }
}
