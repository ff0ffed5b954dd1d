/*
 * Lists the user's teams, or offers to create one when there are none. A TeamOverviewViewModel
 * over the injected TeamRepository is attached in onCreate and onResume and detached in onPause.
 * After each resume, onPostResume asks it for the user's organizations. The answer comes back
 * through showOrganizations, which swaps a TeamCreateFragment or a TeamOverviewFragment into the
 * fragment container. showRefreshing maps to the loading screen and showError to a toast.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;

import timber.log.Timber;

public class TeamOverviewActivity extends GenericActivity implements TeamOverviewLifecycle.View {

    public static final long ZENDESK_TEAMS_ARTICLE_NUM = 115005082567L;
    public static final int OPEN_OVERVIEW_DETAIL = 40281;

    @Inject TeamRepository teamRepository;

    /**
     * Cached from the first non-empty list and never cleared here, so later non-empty lists leave
     * the shown overview as it is.
     */
    TeamOverviewFragment teamOverviewFragment = null;
    private TeamOverviewLifecycle.ViewModel viewModel;

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, TeamOverviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_overview);
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new TeamOverviewViewModel(PrilatiaApplication.instance(this), teamRepository);
        viewModel.onViewAttached(this);
        setupDefaultToolbar(getString(R.string.TeamOverview_toolbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override public void onPostResume() {
        super.onPostResume();
        // Runs on every return to the screen, so the list is fetched again, for example after
        // coming back from creating a team.
        viewModel.getUserOrganizations();
    }

    @Override
    public void showOrganizations(@NonNull ArrayList<Organization> organizations) {
        // For an empty list, a fresh TeamCreateFragment replaces whatever is shown, with
        // animation, each time such a list arrives.
        if(organizations.size() == 0){
            replaceFragmentInContainer(TeamCreateFragment.newInstance(), true);
        }else if(teamOverviewFragment == null){
            teamOverviewFragment = TeamOverviewFragment.newInstance(organizations);
            replaceFragmentInContainer(teamOverviewFragment, false);
        }
    }

    private void replaceFragmentInContainer(Fragment fragment, boolean animate) {

        // No fragment changes once the activity is finishing
        if(isFinishing()){
            return;
        }

        // Only an animated swap gets the custom enter and exit animations.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(animate) {
            transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        }

        try {
            transaction.replace(R.id.fragment_container, fragment);
            // commitAllowingStateLoss lets the swap go through even after the instance state has
            // been saved, but then the change is not part of that saved state. An
            // IllegalStateException raised here is logged and ignored.
            transaction.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            //Log that the activity was already destroyed
            Timber.i("Activity has been destroyed error triggered");
        }
    }

    @Override
    public void showRefreshing(boolean isRefreshing, boolean animated) {
        if(isRefreshing) {
            showLoadingScreen(animated);
        } else {
            hideLoadingScreen(animated);
        }
    }

    @Override
    public void showError(int errorCode, @NonNull String title, @NonNull String message) {
        Toast.makeText(this, title + " " + message, Toast.LENGTH_LONG).show();
    }
}
