/*
 * Lets the user type a query and pick a venue from the matching results, as one step of the login
 * flow. Typed or submitted text goes to a VenueSelectorViewModel, which answers through the
 * VenueSelectorLifecycle.View methods here. showVenues fills the list, the refreshing methods
 * toggle the loading screen, and showNextActivity or showOnBoardingResult move on. onCreate must
 * inject the fields before it builds the view model from them, and the view model is attached in
 * onResume and detached in onPause. Tapping a row passes that venue's id to the view model's
 * openNextActivity.
 */
package prilatia.net.optixapp.login;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class SearchVenueActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {
    
    /**
     * Maps the tapped row to its adapter position and then to its item. A position with no venue
     * item is ignored, so only real venues start the next step.
     */
    private RecyclerView.OnClickListener itemClickListener = new RecyclerView.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemPosition = recyclerView.getChildAdapterPosition(view);
            VenueListItem item = ((VenueListAdapter)recyclerView.getAdapter()).getItemFromPosition(itemPosition);

            if (item != null) {
                viewModel.openNextActivity(item.venueId);
            }
        }
    };

    @Inject PrilatiaApplication app;
    @Inject UserRepository userRepository;
    @Inject VenueRepository venueRepository;
    @Inject PaymentRepository paymentRepository;
    @Inject PlansRepository plansRepository;
    @Inject
    AuthManager authManager;

    private VenueSelectorLifecycle.ViewModel viewModel;
    private RecyclerView recyclerView;
    private WarningMessageLayout emptyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the flag is already false while the base class's own
        // onCreate runs.
        requireVenueInfo = false;

        super.onCreate(savedInstanceState);

        // Must come before the view model is built, because its constructor takes the injected
        // fields, which stay null until this call.
        getAppComponent().inject(this);

        setContentView(R.layout.activity_search_venue);

        setAllowTermsAndConditionsCheck(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.SearchVenueActivity_search);
        }

        // A new view model is built on each onCreate, and it reads its starting state from the
        // launching intent.
        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager);
        viewModel.initState(getIntent());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The false flag is the argument VenueListActivity computes to decide whether to show its
        // search entry, so this list shows none.
        VenueListAdapter adapter = new VenueListAdapter(this, itemClickListener, false);
        recyclerView.setAdapter(adapter);

        emptyState = (WarningMessageLayout) findViewById(R.id.warningMessage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_venue_list, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        // The search view is the menu item's action view, so it exists only after the menu is
        // inflated.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setupSearchView(searchItem, searchView);

        return true;
    }

    private void setupSearchView(MenuItem searchItem, SearchView searchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView);
        searchView.setQueryHint(getString(R.string.SearchVenueActivity_search));
        // Both callbacks forward the text to searchVenues, so results update on each keystroke as
        // well as on submit. Returning false leaves the SearchView's own handling in place, and a
        // null change is skipped.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.searchVenues(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    viewModel.searchVenues(newText);
                }
                return false;
            }
        });

        // Collapsing the search box closes the screen: collapse runs onBackPressed, and returning
        // false keeps the action view from collapsing.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onBackPressed();
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Expands the search box as soon as the menu is built and empties its text without
        // submitting, so the screen opens ready for typing.
        searchItem.expandActionView();
        searchView.setQuery("", false);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaching here and detaching in onPause keeps the pair matched across every pause and
        // resume.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> list) {
        ((VenueListAdapter)recyclerView.getAdapter()).setVenues(list);

        // An empty list shows the warning layout with the NO_VENUE message, and any venue in the
        // list hides it.
        emptyState.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        emptyState.setMessageType(WarningMessageLayout.MessageType.NO_VENUE);
    }

    @Override
    public void showNextActivity(LoginUserStatus userLoginStatus) {
        // Hands off to the base login flow with the email and social info kept by the view model
        // and the current login state from authManager.
        super.showNextLoginFlow(userLoginStatus, viewModel.getEmail(), viewModel.getSocialUserInfo(), authManager.isLoggedIn(), true);
    }

    @Override
    public void getOnBoardingExtraAssets() {
        viewModel.getOnBoardingExtraAssets();
    }

    @Override
    public void loginWithSocial() {
        viewModel.loginWithSocial();
    }

    @Override
    public void showOnBoardingResult(OnBoardingAssets onBoardingAssets) {
        showFullRefreshing(false, false);
        // Resets the stored switching venue id to -1 before opening onboarding at page 0.
        // VenueListActivity's back handling treats -1 as no pending switch.
        PersistenceUtil.setSwitchingVenueId(this, -1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        // A plain refresh uses the full-screen loading view with afterLogin false.
        showFullRefreshing(refreshing, false);
    }

    @Override
    public void showFullRefreshing(boolean refreshing, boolean afterLogin) {
        if (refreshing) {
            showLoadingScreen(afterLogin);
        } else {
            hideLoadingScreen(afterLogin);
        }
    }

    @Override
    public void showError(int errorCode, String apiAction, String errorMessage) {
        // The loading screen is hidden first, so it is cleared even when the activity is no longer
        // resumed and no dialog is shown.
        showFullRefreshing(false, false);
        if (!isActivityResumed()) return;

        // The OK button runs no action of its own.
        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {

            }
        });
        new ApiErrorDialogUtil(this, errorCode, apiAction, errorMessage, null, okButton, null, null, null);
    }

    @Override
    public void loginFromNewMemberBottomFragment() {
        // Reopens the next step for the venue the repository currently holds, not for a venue
        // picked from the list.
        viewModel.openNextActivity(venueRepository.getVenueId());
    }

    @Override
    public void openNewMemberBottomFragment() {
    }

    @Override
    public void openNewMemberInvitedBottomFragment() {
        NewMemberInvitedBottomFragment newMemberInvitedBottomFragment = NewMemberInvitedBottomFragment.newInstance(viewModel.getEmail());
        // The tag lookup stops a second copy from being shown while one is already attached. The
        // new instance is built either way but is shown only when none exists.
        if (getSupportFragmentManager().findFragmentByTag("new_member_invited_bottom_fragment") == null) {
            newMemberInvitedBottomFragment.show(getSupportFragmentManager(), "new_member_invited_bottom_fragment");
        }
    }
}
