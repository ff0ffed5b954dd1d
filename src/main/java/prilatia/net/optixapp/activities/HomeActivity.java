/*
 * Runs the main screen: an app bar with a page title, a venue location label and a messages icon,
 * a four-tab bottom navigation bar, and a container that swaps between the home page, feed,
 * connect and menu fragments. onCreate builds a HomeActivityViewModel from the injected
 * repositories. The view model is attached on resume and detached on pause, and it calls back
 * through the HomeActivityLifecycle.View methods to update the location label, the unread
 * animation, update prompts and the feed tab badge. Tab taps reach switchHomeFragment after a
 * short delay. It saves the scroll state and app bar expansion of the tab being left and hands
 * them back when that tab is rebuilt. Results from the feed detail, member picker, profile and
 * venue location screens arrive in onActivityResult or onActivityReenter and are applied to the
 * current fragment or the view model.
 */
package prilatia.net.optixapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.more.ReleaseNotesActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.connect.ui.ConnectFragment;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.homepage.ui.HomepageFragment;
import prilatia.net.optixapp.menu.MenuFragment;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.user.survey.NPSActivityDelegate;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import prilatia.net.optixapp.venue.venueLocation.WrongLocationBottomFragment;

public class HomeActivity extends ActiveBookingActivity implements HomeActivityLifecycle.View {

    @Inject
    PrilatiaApplication app;

    @Inject
    ConnectRepository connectRepository;

    @Inject
    PlansRepository plansRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    FeedRepository feedRepository;

    @Inject
    BookingsRepository bookingsRepository;

    @Inject
    VenueRepository venueRepository;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    BeaconsRepository beaconsRepository;

    /**
     * Created in onCreate after injection and attached or detached in onResume and onPause; every
     * method that calls it runs after onCreate.
     */
    private HomeActivityViewModel viewModel;

    private CoordinatorLayout mainContent;

    private AppBarLayout appBarLayout;

    /**
     * The fragment shown in the container. replaceFragmentInContainer sets it before the
     * transaction commits, and it is read back from the fragment manager after a restore.
     */
    private MainNavigationFragment currentFragment = null;
    /**
     * Scroll states keyed by navigation id, filled when a tab is left and passed to the factory of
     * the same tab's fragment; ids never visited give null. The 5 is only the initial capacity.
     */
    private SparseArray<Parcelable> fragmentScrollYPositions = new SparseArray<>(5);
    private TextView titleTextView;

    private LottieAnimationView messagesImageView;
    private TextView venueNameTextView = null;
    private AHBottomNavigation bottomNavigationView;
    private FrameLayout fragmentContainerLayout;

    RelativeLayout mDrawerPane;

    private User user = null;

    private final NPSActivityDelegate npsActivityDelegate = new NPSActivityDelegate();

    /**
     * Starts as an empty list rather than null, so selectLocationFromBottomSheet can tell that no
     * locations have been delivered yet.
     */
    private List<VenueLocation> locations = Collections.emptyList();
    private VenueLocation selectedLocation = null;

    /**
     * App bar expansion per tab, captured when the tab is left and reapplied by
     * changeAppBarLayout. They start true, so a tab not yet left shows an expanded bar.
     */
    private boolean homePageFragmentExpanded = true;
    private boolean connectFragmentExpanded = true;
    private boolean menuFragmentExpanded = true;
    private boolean feedFragmentExpanded = true;

    private View separatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because the view model below is built from the injected
        // fields.
        getAppComponent().inject(this);

        viewModel = new HomeActivityViewModel(
                app,
                connectRepository,
                bookingsRepository,
                userRepository,
                venueRepository,
                paymentRepository,
                plansRepository,
                feedRepository,
                beaconsRepository
        );

        setContentView(R.layout.activity_home);

        setCoordinatorLayoutResId(R.id.mainContent);
        mainContent = findViewById(R.id.mainContent);
        appBarLayout = findViewById(R.id.appbarLayout);
        titleTextView = findViewById(R.id.titleTextView);

        ViewGroup messagesImageLayout = findViewById(R.id.messagesImageLayout);
        messagesImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptixNavUtils.Connect.openChatHistory(HomeActivity.this);
            }
        });

        messagesImageView = findViewById(R.id.messagesImageView);

        // Set the venueName textView functionality
        venueNameTextView = findViewById(R.id.venueNameTextView);
        venueNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocationFromBottomSheet();
            }
        });

        separatorView = findViewById(R.id.separator);

        // Removed again in onDestroy.
        getBottomSheetDelegate().addBottomSheetCallback(bottomSheetCallback);

        // Initialize the bottom navigation bar
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(final int position, boolean wasSelected) {
                // The switch is posted 200 ms later instead of running inside the listener. The
                // check below covers an activity that is finishing or destroyed by the time the
                // runnable runs.
                Handler mHandler = new android.os.Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(isFinishing() || isDestroyed()) {
                            return;
                        }

                        // Maps the tab position to a navigation id. Any position outside 0 to 3
                        // falls back to the first tab.
                        int navigationId = R.id.navigation_icon_1;
                        switch (position) {
                            case 0:
                                navigationId = R.id.navigation_icon_1;
                                break;
                            case 1:
                                navigationId = R.id.navigation_icon_2;
                                break;
                            case 2:
                                navigationId = R.id.navigation_icon_3;
                                break;
                            case 3:
                                navigationId = R.id.navigation_icon_4;
                                break;
                        }
                        switchHomeFragment(navigationId, true);
                        // A feed sync is started on every tab selection, and also when the same
                        // tab is chosen again.
                        FeedListDownloaderService.sync(HomeActivity.this);
                    }
                }, 200);

                return true;
            }
        });


        int[] colors = getApplicationContext().getResources().getIntArray(R.array.colors_hex_code);
        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu);
        navigationAdapter.setupWithBottomNavigation(bottomNavigationView, colors);
        bottomNavigationView.setAccentColor(getResources().getColor(R.color.black_primary));

        user = APIAuthService.getAuthenticatedUser(this);
        // The signed-in user's id is written to a private preferences file only when a user is
        // authenticated; otherwise nothing is written.
        if (user!=null) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("prilatia.net.optixapp.workup", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_id", user.userId);
            editor.apply();
        }

        //Wrapper layout for the main navigation fragments
        fragmentContainerLayout = findViewById(R.id.fragment_container);
        if (fragmentContainerLayout!=null) {
            // On recreation the fragment manager has already restored the container's fragment, so
            // it is only picked up and its title set. The return also skips the beacon start, the
            // daily sync schedule, release notes and the feed sync below, which therefore run only
            // on a fresh start.
            if (savedInstanceState!=null) {
                currentFragment = (MainNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (currentFragment != null) {
                    changePageTitle();
                }
                return;
            }
            // Fresh start: the home page tab is shown without animation.
            switchHomeFragment(R.id.navigation_icon_1, false);
        }

        BeaconsMachine.powerUp(this);

        // Schedule data check service
        SyncManager.scheduleDailySync(this);

        ReleaseNotesActivity.start(this);

        FeedListDownloaderService.sync(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        getBottomSheetDelegate().removeBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        // Like the feed detail branch of onActivityResult, but with no post deletion case: a
        // position of -1, the default when the extra is missing, reloads the whole feed. Otherwise
        // only the like and comment state of that one item changes.
        if (resultCode == RESULT_OK) {
            int feedItemPosition = data.getIntExtra("feed_position", -1);
            int fullMessageLikeSel = data.getIntExtra("liked", 0);
            int fullMessageLikeCount = data.getIntExtra("likeCount", 0);
            int fullMessageCommentCount = data.getIntExtra("commentCount", 0);

            if (currentFragment!=null && (currentFragment instanceof FeedFragment)) {
                FeedFragment feedFragment = (FeedFragment)currentFragment;
                if (feedItemPosition > -1) {
                    feedFragment.showFullMessageChange(feedItemPosition, fullMessageCommentCount, fullMessageLikeSel, fullMessageLikeCount);
                } else {
                    feedFragment.refreshFeed();
                }
            }
        }

        super.onActivityReenter(resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The member picked in the directory picker opens a chat titled "name surname".
        if (requestCode == ConversationsActivity.REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH && resultCode == RESULT_OK) {
            Member member = data.getParcelableExtra(DirectoryPickerActivity.Companion.getEXTRA_PICKED_MEMBER());
            OptixNavUtils.Connect.openChat(
                    this,
                    member.getUserId(),
                    String.format("%s %s", member.getName(), member.getSurname()),
                    member.getImageUrl()
            );
        }

        // A feed post's detail returns here. Deletion takes priority over a like or comment
        // update, and with neither present the feed is reloaded. The results are only applied if
        // the feed tab is still showing.
        if (requestCode==FeedDetailActivity.REQUEST_CODE && resultCode==RESULT_OK) {
            boolean postDeleted = data.getBooleanExtra("post_deleted", false);
            int feedItemPosition = data.getIntExtra("feed_position", -1);
            int fullMessageLikeSel = data.getIntExtra("liked", 0);
            int fullMessageLikeCount = data.getIntExtra("likeCount", 0);
            int fullMessageCommentCount = data.getIntExtra("commentCount", 0);

            if (currentFragment!=null && (currentFragment instanceof FeedFragment)) {
                FeedFragment feedFragment = (FeedFragment)currentFragment;
                if (postDeleted) {
                    feedFragment.onPostDeleted(feedItemPosition);
                } else if (feedItemPosition > -1) {
                    feedFragment.showFullMessageChange(feedItemPosition, fullMessageCommentCount, fullMessageLikeSel, fullMessageLikeCount);
                } else {
                    feedFragment.refreshFeed();
                }
            }
        }

        // A profile screen returning OK refreshes the visible tab with false, as a reselected tab
        // does; a location change passes true instead.
        if (requestCode==MyProfileActivity.RESULT_CODE_PROFILE) {
            if (resultCode == RESULT_OK) {
                if (currentFragment != null) {
                    currentFragment.refreshContent(false);
                }
            }
        }

        // The venue location selection, also opened in selectLocationFromBottomSheet. Missing ids
        // arrive as -1, which switchVenueLocation ignores.
        if (requestCode==VenueLocationSelectionActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                switchVenueLocation(data.getIntExtra("selected_venue_id", -1), data.getIntExtra("selected_location_id", -1), false);

                // Records the time of this manual selection, which PersistenceUtil later consults
                // before showWrongLocationBottomSheet shows anything.
                PersistenceUtil.setWrongLocationSwitcherCheckTime(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attach and detach are paired across resume and pause, for both the view model and the
        // survey delegate.
        viewModel.onViewAttached(this);
        npsActivityDelegate.onAttach(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        viewModel.onViewDetached();
        npsActivityDelegate.onDetach();
    }

    // **********************************************
    // * HomeActivity lifecycle overrides
    // **********************************************

    @Override
    public void showOnBoardingOverview(OnBoardingAssets onBoardingAssets) {
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 3, onBoardingAssets);
    }

    @Override
    public void showVenueLocations(List<VenueLocation> locations, VenueLocation selectedLocation) {
        // The previous selection is compared before being replaced. The change handler fires only
        // when both the old and new selections exist and their locationIds differ. For example, 4
        // then 7 fires it, but null then 7 does not, so the first delivery shows no snackbar or
        // refresh.
        this.locations = locations;

        if (this.selectedLocation!=null && selectedLocation!=null && this.selectedLocation.locationId!=selectedLocation.locationId) {
            onVenueLocationChanged(selectedLocation);
        }
        this.selectedLocation = selectedLocation;

        // With a null selection the label keeps its current text and clickability.
        if (selectedLocation!=null) {
            venueNameTextView.setText(selectedLocation.name);
            venueNameTextView.setClickable(true);
        }

        // The drop-down arrow appears under the same condition under which
        // selectLocationFromBottomSheet opens the selection screen: two or more locations, or a
        // network venue. Otherwise the label's drawables are cleared.
        if (locations.size()<2 && !venueRepository.isNetwork()) {
            OptixViewUtils.addTextViewDrawable(venueNameTextView, null, null, null, null, 0, 0);
        } else {
            Drawable dropDownArrow = ContextCompat.getDrawable(HomeActivity.this, R.drawable.ic_arrow_down);
            OptixViewUtils.addTextViewDrawable(venueNameTextView, null, null, dropDownArrow, null, R.color.black, 0);
            AppUtil.setTextViewDrawableColor(HomeActivity.this, venueNameTextView, R.color.black);
        }
    }

    @Override
    public void showUnreadMessages(Boolean hasUnreadMessages) {
        // The value is unboxed, so it must not be null. Updates that arrive while the animation is
        // playing are skipped. If the previous run had passed 90% of its progress, playback
        // resumes from 45% instead; with no unread messages the icon is reset to frame 0.
        if (!messagesImageView.isAnimating()) {
            if (hasUnreadMessages) {
                boolean reset = messagesImageView.getProgress()>0.90;
                messagesImageView.playAnimation();
                if (reset) {
                    messagesImageView.setProgress(.45f);
                }
            } else {
                messagesImageView.setFrame(0);
            }
        }
    }

    @Override
    public void showUpdateRequired(@Nullable AlertWebview alertWebview) {
        // A null alert shows nothing.
        if (alertWebview!=null) {
            OptixNavUtils.Misc.openCustomExtensions(this, alertWebview.getUrl(), alertWebview.getTitle(), false);
        }
    }

    @Override
    public void showBookingCanceled() {
        super.showBookingCanceled();
    }

    @Override
    public void bookingExtended(BookingInfo recalcBookingInfo, ExtendedBookingCostInfo extBookingCostInfo) {
        super.bookingExtended(recalcBookingInfo, extBookingCostInfo);
    }


    // **********************************************
    // * HomeActivity private.
    // **********************************************

    private void switchHomeFragment(int navigationId, boolean animate) {
        // Reselecting the visible tab refreshes it and expands the app bar, animated, without
        // rebuilding the fragment. A fragment whose commit has not yet run is not added, so its
        // scroll state is not saved.
        if (currentFragment != null && currentFragment.isAdded()) {
            //prevent useless reload
            if (currentFragment.getNavigationId() == navigationId) {
                currentFragment.refreshContent(false);
                appBarLayout.setExpanded(true, true);
                return;
            }
            fragmentScrollYPositions.put(currentFragment.getNavigationId(), currentFragment.getCurrentScrollState());
        }


        if (currentFragment instanceof HomepageFragment) {
            // getHeight minus getBottom equals minus the bar's top, so it is zero only when the
            // bar sits at top 0, fully expanded. Example: height 200 and bottom 200 gives true;
            // scrolled up by 80, bottom 120 gives false.
            homePageFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if (currentFragment instanceof ConnectFragment) {
            connectFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if (currentFragment instanceof MenuFragment) {
            menuFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if (currentFragment instanceof FeedFragment) {
            feedFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }

        MainNavigationFragment fragment;
        switch (navigationId) {
            case R.id.navigation_icon_1:
                // Each tab's fragment is created anew with the scroll state saved for that
                // navigation id.
                fragment = HomepageFragment.instance(fragmentScrollYPositions.get(R.id.navigation_icon_1, null));
                break;
            case R.id.navigation_icon_2:
                fragment = FeedFragment.instance(fragmentScrollYPositions.get(R.id.navigation_icon_2, null));
                break;
            case R.id.navigation_icon_3:
                fragment = ConnectFragment.instance(fragmentScrollYPositions.get(R.id.navigation_icon_3, null));
                break;
            case R.id.navigation_icon_4:
                fragment = MenuFragment.instance(fragmentScrollYPositions.get(R.id.navigation_icon_4, null));
                break;
            default:
                // Only the four bottom navigation ids are accepted.
                throw new IllegalArgumentException("Unknown selected menu id.");
        }

        // The view model's caches are saved before the replace, so the new fragment can read them
        // through the getCached methods.
        viewModel.saveFragmentCache();

        replaceFragmentInContainer(fragment, animate);

        // Relies on replaceFragmentInContainer having already set currentFragment.
        changePageTitle();
    }

    public List<Group> getCachedConnectList() {
        return viewModel.getConnectFragmentCache();
    }

    public List<Group> getCachedHomePageList() {
        return viewModel.getHomePageFragmentCache();
    }

    /**
     * If the latest feed has not been seen, the view model's feed cache is cleared before it is
     * read back.
     */
    public List<FeedItem> getCachedFeedList() {
        boolean haveSeenFeed = PersistenceUtil.getHaveSeenLatestFeed(HomeActivity.this);
        if (haveSeenFeed) {
            return viewModel.getFeedFragmentCache();
        } else {
            viewModel.clearFeedCache();
            return viewModel.getFeedFragmentCache();
        }
    }

    /**
     * Reapplies, without animation, the expansion recorded for the visible fragment's type when
     * that tab was last left.
     */
    public void changeAppBarLayout() {
        if (currentFragment instanceof HomepageFragment) {
            appBarLayout.setExpanded(homePageFragmentExpanded, false);
        }
        if (currentFragment instanceof ConnectFragment) {
            appBarLayout.setExpanded(connectFragmentExpanded, false);
        }
        if (currentFragment instanceof MenuFragment) {
            appBarLayout.setExpanded(menuFragmentExpanded, false);
        }
        if (currentFragment instanceof FeedFragment) {
            appBarLayout.setExpanded(feedFragmentExpanded, false);
        }
    }

    private void replaceFragmentInContainer(MainNavigationFragment fragment, boolean animate) {
        // Set before the commit, so the title and result handlers see the new fragment even though
        // the transaction runs later.
        this.currentFragment = fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        }
        transaction.replace(R.id.fragment_container, fragment);
        try {
            // commitAllowingStateLoss still commits after the activity state has been saved. Any
            // IllegalStateException is caught here and turned into a toast.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Toast.makeText(HomeActivity.this, "Unexpected error occurred. Please restart the app", Toast.LENGTH_LONG).show();
        }
    }

    private void changePageTitle() {
        // currentFragment must be non-null here; both callers make sure it is.
        titleTextView.setText(getString(currentFragment.getPageTitleResId()));
    }

    public void onVenueLocationChanged(final VenueLocation location) {
        // With an active booking the snackbar is anchored to the window's content root rather than
        // the coordinator layout.
        final View snackLayout = hasActiveBooking() ? findViewById(android.R.id.content) : mainContent;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown 2 seconds after the change, while the refresh below runs at once.
                Snackbar.make(snackLayout, getString(R.string.timeline_selected_location_label, location.name), Snackbar.LENGTH_LONG).show();
            }
        }, 2000);

        if (currentFragment!=null) {
            currentFragment.refreshContent(true);
        }
    }

    private void selectLocationFromBottomSheet() {
        // With nothing loaded yet, a tap only asks the view model for locations, passing false for
        // the server lookup. They arrive through showVenueLocations, and a later tap acts on them.
        if (locations.isEmpty()) {
            viewModel.getVenueLocations(false);
        } else if (locations.size()>1|| venueRepository.isNetwork()) {
            // The result comes back to onActivityResult under the same request code.
            OptixNavUtils.Venue.showVenueLocationSelection(this, VenueLocationSelectionActivity.REQUEST_CODE);
        } else if (locations.size() == 1) {
            // A single location in a non-network venue opens that location's profile instead of a
            // list.
            OptixNavUtils.Venue.showVenueLocationProfile(this, locations.get(0).locationId);
        }
    }

    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (slideOffset == 0) {
            } else if (slideOffset > -1) {
            } else if (slideOffset == 1) {
            }
        }
    };

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void displayFragmentSeparatorView(boolean displayView){
        if(separatorView == null) return;

        // INVISIBLE hides the separator but keeps its layout space. A layout without the separator
        // leaves the field null, and the call is then ignored.
        if(displayView){
            separatorView.setVisibility(View.VISIBLE);
        }else
            separatorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showWrongLocationBottomSheet(VenueLocation option) {
        // Shown only when PersistenceUtil allows the check. The tag lookup keeps a second sheet
        // from being shown while one is already attached; the new fragment is created either way.
        if (PersistenceUtil.shouldCheckWrongLocationRequirement(this)) {
            WrongLocationBottomFragment fragment = WrongLocationBottomFragment.newInstance(option);
            if (getSupportFragmentManager().findFragmentByTag("wrong_location_dialog_fragment")==null) {
                fragment.show(getSupportFragmentManager(), "wrong_location_dialog_fragment");
            }
        }
    }

    public void switchVenueLocation(int venueId, int locationId, boolean reload) {
        // Both ids must be 0 or greater. With reload set, the locations are fetched again with the
        // server lookup on; onActivityResult passes false.
        if (venueId > -1 && locationId > -1) {
            viewModel.selectVenueLocation(venueId, locationId);
            if (reload) {
                viewModel.getVenueLocations(true);
            }
        }
    }

    @Override
    public void setBottomNavigationNotification() {
        // Tab position 1, which the tab listener maps to the feed, gets its notification text from
        // whether the latest feed has been seen: an empty text when it has, a single space when it
        // has not.
        boolean haveSeenFeed = PersistenceUtil.getHaveSeenLatestFeed(this);
        if (haveSeenFeed) {
            bottomNavigationView.setNotification("", 1);
        } else {
            bottomNavigationView.setNotification(" ", 1);
        }
    }
}
