/*
 * Lists the venues a user can enter during login and lets them pick one, refresh the list, or go
 * to the search screen. Like SearchVenueActivity, it drives a VenueSelectorViewModel that calls
 * back through the VenueSelectorLifecycle.View methods, attached in onResume and detached in
 * onPause. One repository test decides both whether it loads a venue network or the plain venue
 * list and whether the adapter shows a search entry, so the two stay consistent. Back presses by a
 * logged-in user are intercepted to confirm a pending venue switch or to wait out a full venue
 * load.
 */
package prilatia.net.optixapp.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh;
import prilatia.net.optixapp.venue.VenueRepository;

public class VenueListActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {

    /**
     * A tapped position with no venue item opens the search page with the view model's email and
     * social info. Any other row starts the next step for its venue id.
     */
    private RecyclerView.OnClickListener itemClickListener = new RecyclerView.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemPosition = recyclerView.getChildAdapterPosition(v);
            VenueListItem item = ((VenueListAdapter)recyclerView.getAdapter()).getItemFromPosition(itemPosition);

            if (item == null) {
                OptixNavUtils.Login.showSearchVenuePage(
                        VenueListActivity.this,
                        viewModel.getEmail(),
                        viewModel.getSocialUserInfo());
            } else {
                viewModel.openNextActivity(item.venueId);
            }
        }
    };

    @Inject
    PrilatiaApplication app;
    @Inject
    UserRepository userRepository;
    @Inject
    VenueRepository venueRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;
    @Inject
    AuthManager authManager;

    private VenueSelectorLifecycle.ViewModel viewModel;
    private RecyclerView recyclerView;
    private DelayedSwipeRefresh swipeToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the flag is already false while the base class's own
        // onCreate runs.
        requireVenueInfo = false;

        super.onCreate(savedInstanceState);

        // Must run before the view model is built, since the view model is constructed from these
        // injected fields.
        getAppComponent().inject(this);

        setContentView(R.layout.activity_venue_list);

        setAllowTermsAndConditionsCheck(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            toolbar.setTitle(R.string.VenueListActivity_title);
        }

        // The logout button keeps its layout state unless the user is logged in. Only then is it
        // shown and wired to a confirmation dialog.
        if (authManager.isLoggedIn()) {
            // add logout button
            Button logoutButton = (Button) findViewById(R.id.logoutButton);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutDialog();
                }
            });
        }

        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager);
        viewModel.initState(getIntent());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        VenueListAdapter adapter = new VenueListAdapter(this, itemClickListener,
                // show the search entry unless this is a venue network outside the Optix container
                !venueRepository.isNetwork() || venueRepository.isOptixContainer());
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVenues();
            }
        });
        // Refresh state is set through this wrapper rather than on the layout directly, and
        // showRefreshing uses it.
        swipeToRefresh = DelayedSwipeRefresh.from(swipeRefreshLayout, 200, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaching comes before the load so the view model already has this view when
        // refreshVenues starts. Every return to the screen reloads the list.
        viewModel.onViewAttached(this);

        refreshVenues();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same onBackPressed checks as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether to go on to the pending venue. Confirming opens it through openNextActivity,
     * while cancel leaves the user on the list.
     */
    private void showPreviousActivityDialog(final int switchingVenueId) {
        Dialogs.DialogCreator creator =
                new Dialogs.DialogCreator(this);
        creator.alert(getString(R.string.VenueListActivity_next_activity_title),
                getString(R.string.VenueListActivity_next_activity_description));
        creator.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        creator.withPositive(getString(R.string.VenueListActivity_next_activity_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.openNextActivity(switchingVenueId);
            }
        });

        creator.show();
    }

    /**
     * Reached only from the logout button, which is shown only to logged-in users. Confirming
     * calls the inherited logout.
     */
    private void showLogoutDialog() {
        Dialogs.DialogCreator creator =
                new Dialogs.DialogCreator(this);
        creator.alert(getString(R.string.VenueListActivity_logout_title),
                getString(R.string.VenueListActivity_logout_description));
        creator.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        creator.withPositive(getString(R.string.VenueListActivity_logout_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        creator.show();
    }

    @Override
    public void onBackPressed() {
        // A user who is not logged in gets the normal back behaviour with no further checks.
        if (!userRepository.isLoggedIn()) {
            super.onBackPressed();
            return;
        }

        // A stored id above -1 that differs from the current venue means a switch is pending. For
        // example, 12 while the repository holds 7 shows the dialog, while -1 or 7 falls through
        // to the next check.
        int switchingVenueId = PersistenceUtil.getSwitchingVenueId(this);
        // a venue switch is pending away from the current venue
        if (switchingVenueId > -1 && (switchingVenueId != venueRepository.getVenueId())) {
            showPreviousActivityDialog(switchingVenueId);
        } else {
            // With no pending switch, back is ignored while a full venue load runs, so the user
            // cannot leave in the middle of the load.
            if (!viewModel.isLoadingFullVenue()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        swipeToRefresh.setRefreshing(refreshing);
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> list) {
        // Stops the swipe indicator before updating the rows. Unlike on the search screen, an
        // empty list shows no warning here.
        showRefreshing(false);
        ((VenueListAdapter)recyclerView.getAdapter()).setVenues(list);
    }

    private void refreshVenues() {
        // a venue network outside the Optix container loads the network's venues
        if (venueRepository.isNetwork() && !venueRepository.isOptixContainer()) {
            viewModel.loadVenueNetwork(false);
        } else {
            viewModel.loadVenues();
        }
    }

    @Override
    public void showNextActivity(LoginUserStatus userLoginStatus) {
        // Hands off to the base login flow with the view model's email and social info and the
        // login state from authManager.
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
        // Clears the pending venue switch to -1 before opening onboarding at page 0, so a later
        // onBackPressed finds no switch to confirm.
        PersistenceUtil.setSwitchingVenueId(this, -1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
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
        // The loading screen is hidden before the resumed check, so it is cleared even when no
        // dialog can be shown. The OK button runs no action of its own.
        showFullRefreshing(false, false);
        if (!isActivityResumed()) return;

        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {

            }
        });
        new ApiErrorDialogUtil(this, errorCode, apiAction, errorMessage, null, okButton, null, null, null);
    }

    @Override
    public void loginFromNewMemberBottomFragment() {
        // Continues with the venue the repository currently holds rather than one picked from the
        // list.
        viewModel.openNextActivity(venueRepository.getVenueId());
    }

    @Override
    public void openNewMemberBottomFragment() {
    }

    @Override
    public void openNewMemberInvitedBottomFragment() {
        NewMemberInvitedBottomFragment newMemberInvitedBottomFragment = NewMemberInvitedBottomFragment.newInstance(viewModel.getEmail());
        // The tag lookup stops a second copy from being shown while one is already attached.
        if (getSupportFragmentManager().findFragmentByTag("new_member_invited_bottom_fragment") == null) {
            newMemberInvitedBottomFragment.show(getSupportFragmentManager(), "new_member_invited_bottom_fragment");
        }
    }
}
