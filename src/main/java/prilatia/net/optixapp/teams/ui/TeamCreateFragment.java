/*
 * Shows the screen offered when the user has no teams. It has a button that opens
 * TeamCreateDetailActivity and a link to a team help page. onCreateView reads the authenticated
 * user and creates a new Organization(0), and both go into the intent as the "user" and "team"
 * extras.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class TeamCreateFragment extends Fragment {

    /**
     * Both are set in onCreateView before the click handlers are registered, so they exist
     * whenever a click arrives.
     */
    private User user;
    private Organization team;
    Button createTeamButton;
    TextView moreTeamButton;

    /**
     * The factory takes no arguments, so the fragment needs no bundle. When the system recreates
     * it, it uses the empty public constructor.
     */
    public static TeamCreateFragment newInstance() {
        return new TeamCreateFragment();
    }

    public TeamCreateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_team_create, container, false);
        user = APIAuthService.getAuthenticatedUser(getContext());
        team = new Organization(0);

        createTeamButton = rootView.findViewById(R.id.team_create_button);
        createTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushTeamDetailActivity();
            }
        });

        moreTeamButton = rootView.findViewById(R.id.team_create_more);
        moreTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the teams help article titled Team FAQ through OptixNavUtils.
                OptixNavUtils.Misc.openCustomExtensions(getContext(), "https://help.example/for-users/teams/what-are-teams", "Team FAQ");
            }
        });

        return rootView;
    }

    private void pushTeamDetailActivity(){
        Intent intent = new Intent(getContext(), TeamCreateDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("team", team);
        // Started without a request code, so no result comes back to this fragment.
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //Loading screen
    public void showRefreshing(boolean refreshing) {
        // Does nothing once the fragment is detached. Otherwise the host must be a GenericActivity
        // or the cast throws ClassCastException. Hiding is never animated here.
        if(getActivity() == null){
            return;
        }else if(refreshing){
            ((GenericActivity) getActivity()).showLoadingScreen();
        } else{
            ((GenericActivity) getActivity()).hideLoadingScreen(false);
        }
    }

}
