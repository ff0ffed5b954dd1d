/*
 * Shows the teams a user belongs to as one list: admin teams with a member count each, followed by
 * teams the user only belongs to. newInstance splits the organizations by their admin flag into
 * fragment arguments, and onCreateView reads them back. When any admin team exists, onCreateView
 * shows the loading screen and sends one member request per admin team through APITeamService.
 * Each success callback adds an admin row and counts the reply; once the count matches the number
 * of admin teams, setListAdapter sorts the rows, adds the headers and user teams, and reveals the
 * buttons. Results from the detail screen update or remove the matching admin row in place.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.adapters.MainPaymentMethodsAdapter;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;

/**
 * Receives the member list of each admin team through the getTeamMember callbacks, which rely on
 * requestToOrganizationMap and responseKeysArray having been filled by getTeamMembers.
 */
public class TeamOverviewFragment extends Fragment implements APITeamService.APITeamService_getTeamMember {

    Button createTeamButton;
    TextView moreTeamButton;

    private ArrayList<MainOptionItem> mainOptionItemArrayList;
    private ListView mainOrganizationListView;
    APIUserService userService;
    APITeamService teamService;

    private User user;

    ArrayList<Organization> adminOrganizations = new ArrayList<>();
    ArrayList<Organization> userOrganizations = new ArrayList<>();
    /**
     * Number of member replies that must arrive before the list is built; set once in onCreateView
     * from the admin list size.
     */
    private int adminTeamsCount = 0;
    /**
     * Successful member replies counted in the current round; reset to zero when the list is built
     * or a retry starts.
     */
    private int adminTeamsIncrement = 0;
    private Organization selectedTeam;
    private String userResponseKey = "";

    /**
     * Maps the key returned by each getTeamMember call to the team it was sent for, so that a
     * reply can be matched to its organization.
     */
    private Map<String, Organization> requestToOrganizationMap;
    /**
     * Keys of the requests sent in the current round, which cancelAllRequests uses to cancel them
     * after a failure.
     */
    private ArrayList<String> responseKeysArray;

    public TeamOverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Splits the organizations on whether admin equals "1"; any other value, e.g. "0", sends the
     * team to the member-only list. Each organization needs a non-null admin value. For a null or
     * empty list no arguments are set at all.
     */
    public static TeamOverviewFragment newInstance(ArrayList<Organization> organizationArrayList) {

        TeamOverviewFragment fragment = new TeamOverviewFragment();

        if (organizationArrayList != null && organizationArrayList.size() != 0) {

            ArrayList<Organization> adminOrgs = new ArrayList<>();
            ArrayList<Organization> nonAdminOrgs = new ArrayList<>();

            for (int i = 0; i < organizationArrayList.size(); i++) {
                if (organizationArrayList.get(i).admin.equals("1")) {
                    adminOrgs.add(organizationArrayList.get(i));
                } else {
                    nonAdminOrgs.add(organizationArrayList.get(i));
                }
            }

            Bundle args = new Bundle();
            args.putParcelableArrayList("admin_organizations", adminOrgs);
            args.putParcelableArrayList("user_organizations", nonAdminOrgs);

            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_overview,
                container, false);

        // getArguments() is null when newInstance got an empty or null list, so both lists then
        // start empty.
        if(getArguments() != null && getArguments().getParcelableArrayList("admin_organizations") != null) {
            adminOrganizations = getArguments().getParcelableArrayList("admin_organizations");
        }

        if(getArguments() != null && getArguments().getParcelableArrayList("user_organizations") != null) {
            userOrganizations = getArguments().getParcelableArrayList("user_organizations");
        }

        if(adminOrganizations == null) {
            adminOrganizations = new ArrayList<>();
        }

        if(userOrganizations == null) {
            userOrganizations = new ArrayList<>();
        }

        // Fixed here as the target for the reply counter in apiTeamService_getTeamMemberSuccess.
        adminTeamsCount = adminOrganizations.size();

        teamService = new APITeamService(getContext());

        mainOrganizationListView = (ListView) view.findViewById(R.id.team_overview_list);
        mainOptionItemArrayList = new ArrayList<>();
        // Starts with an empty adapter; rows appear only when setListAdapter or a detail result
        // sets a new adapter.
        mainOrganizationListView.setAdapter(new MainPaymentMethodsAdapter(getContext(), mainOptionItemArrayList));
        mainOrganizationListView.refreshDrawableState();
        mainOrganizationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                MainOptionItem mainOptionItem = mainOptionItemArrayList.get(pos);

                // Header rows carry a Header type and id -1, so tapping one matches neither branch
                // and does nothing.
                if(mainOptionItem.itemType == MainOptionItem.MainOptionItemType.Personal || mainOptionItem.itemType == MainOptionItem.MainOptionItemType.AdminTeam) {

                    pushTeamOverviewDetailActivity(mainOptionItem);

                } else {
                    // User teams open their profile page only when they have a positive id.
                    if(mainOptionItem.itemType == MainOptionItem.MainOptionItemType.UserTeam && mainOptionItem.id > 0) {
                        OptixNavUtils.Organizations.showTeamProfilePage(getContext(), mainOptionItem.id);
                    }
                }
            }
        });

        createTeamButton = (Button) view.findViewById(R.id.team_overview_next_button);
        // Both buttons stay hidden until setListAdapter has built the list.
        createTeamButton.setVisibility(View.INVISIBLE);
        createTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushTeamCreateDetailActivity();
            }
        });

        moreTeamButton = (TextView) view.findViewById(R.id.team_overview_more_button);
        moreTeamButton.setVisibility(View.INVISIBLE);
        moreTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptixNavUtils.Misc.openCustomExtensions(getContext(), "https://support.example/for-users/teams/what-are-teams", "Team FAQ");
            }
        });

        // With admin teams, the list waits for every member reply; without them, it is built at
        // once from the user teams alone.
        if(adminOrganizations.size() > 0) {
            showRefreshing(true);
            getTeamMembers();
        } else {
            setListAdapter();
        }

        // Starts the onboarding check each time this view is created.
        ActiveOnBoardingCheckService.start(getContext());

        return view;
    }

    /**
     * Builds the final list. At this point mainOptionItemArrayList holds only admin rows, which
     * are sorted by title ignoring case before the admin header is put at position 0; the user
     * header and user rows are then appended in their given order, unsorted. For example, admin
     * rows "beta" and "Alpha" give: admin header, Alpha, beta, user header, user teams. Returns
     * without change when no activity is attached.
     */
    public void setListAdapter() {
        if(getActivity() == null) {
            return;
        }

        Collections.sort(mainOptionItemArrayList, new Comparator<MainOptionItem>() {
            @Override
            public int compare(MainOptionItem mainOptionItem, MainOptionItem t1) {
                return mainOptionItem.title.compareToIgnoreCase(t1.title);
            }
        });

        if(adminOrganizations.size() > 0) {
            mainOptionItemArrayList.add(0, new MainOptionItem(getString(R.string.TeamOverview_admin_team_description), "", -1, MainOptionItem.MainOptionItemType.Header, -1));
        }

        if(userOrganizations.size() > 0) {
            mainOptionItemArrayList.add(new MainOptionItem(getString(R.string.TeamOverview_user_team_description), "", -1, MainOptionItem.MainOptionItemType.Header, -1));
        }

        for(int i=0; i<userOrganizations.size(); i++) {

            mainOptionItemArrayList.add(new MainOptionItem(userOrganizations.get(i).name, "",
                    userOrganizations.get(i).logo, MainOptionItem.MainOptionItemType.UserTeam, userOrganizations.get(i).organizationId));
        }

        // A new adapter is set so that the list shows the rebuilt rows.
        mainOrganizationListView.setAdapter(new MainPaymentMethodsAdapter(getContext(), mainOptionItemArrayList));
        mainOrganizationListView.refreshDrawableState();

        createTeamButton.setVisibility(View.VISIBLE);
        moreTeamButton.setVisibility(View.VISIBLE);
    }

    //    Get a list of member for each TEAM
    public void getTeamMembers() {

        // Starts a fresh round: the key list and the key-to-team map are replaced before any
        // request is sent, so replies are matched only against this round's requests.
        if(responseKeysArray != null) {
            responseKeysArray.clear();
        }
        responseKeysArray = new ArrayList<>();

        if(requestToOrganizationMap != null) {
            requestToOrganizationMap = null;
        }
        requestToOrganizationMap = new HashMap<>();

        // Sends one request per admin team; the results arrive later through the callbacks, not
        // here.
        if(adminOrganizations != null && adminOrganizations.size() > 0) {
            for(int i=0; i< adminOrganizations.size(); i++){
                retrieveNumberOfMembersForTeam(adminOrganizations.get(i));
            }

            // After sending, the number of stored keys is compared with the admin team count. A
            // mismatch is reported through the failure path with code 999, which also cancels the
            // requests already sent.
            if(adminTeamsCount != responseKeysArray.size()) {
                apiTeamService_getTeamMemberFailed(null, 999, "Team error", "Error while getting team members.");
            }
        }
    }

    //    Get a list of member for an individual TEAM
    private void retrieveNumberOfMembersForTeam(Organization organization) {
        // The returned key identifies this request both for matching its reply and for cancelling
        // it.
        String responseKey = teamService.getTeamMember(organization.organizationId, TeamOverviewFragment.this);
        requestToOrganizationMap.put(responseKey, organization);
        responseKeysArray.add(responseKey);
    }

    private void cancelAllRequests() {
        // Cancels every request of the current round and empties the key list, so a later failure
        // finds nothing left to cancel.
        if(responseKeysArray != null && responseKeysArray.size() > 0 && teamService != null) {
            for (String responseKey : responseKeysArray) {
                teamService.cancelRequestTag(responseKey);
            }
            responseKeysArray.clear();
        }
    }

//    Handle button action
    private void pushTeamOverviewDetailActivity(MainOptionItem mainOptionItem) {
        // Only rows with a positive id are looked up. The row is matched to an admin team by
        // organizationId, and that team is handed to the detail screen.
        if(mainOptionItem.id > 0) {
            for (int i = 0; i < adminOrganizations.size(); i++) {
                if (adminOrganizations.get(i).organizationId == mainOptionItem.id) {
                    selectedTeam = adminOrganizations.get(i);

                    Intent organizationDetailActivity = new Intent(getContext(), TeamOverviewDetailActivity.class);
                    organizationDetailActivity.putExtra("user", user);
                    organizationDetailActivity.putExtra("team", adminOrganizations.get(i));
                    // onActivityResult checks this request code to pick up the edited or deleted
                    // team.
                    startActivityForResult(organizationDetailActivity, TeamOverviewActivity.OPEN_OVERVIEW_DETAIL);
                }
            }
        }
    }


    private void pushTeamCreateDetailActivity() {
        // Opens team creation without asking for a result, so this list is not refreshed when that
        // screen closes.
        Intent organizationDetailActivity = new Intent(getContext(), TeamCreateDetailActivity.class);
        organizationDetailActivity.putExtra("user", user);
        startActivity(organizationDetailActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the detail screen without a result intent leaves data null and the list as is.
        if (requestCode == TeamOverviewActivity.OPEN_OVERVIEW_DETAIL) {
            Organization returnTeam;
            // A "team" extra updates the matching row's logo, title and subtitle and replaces the
            // stored admin team. For example, memberSize 3 gives the subtitle "3 Users", while 1
            // or 0 gives "1 User" or "0 User".
            if(data != null && data.hasExtra("team")) {
                Organization organization = data.getParcelableExtra("team");
                returnTeam = organization;

//               Update name and size of membership
                for(int i=0; i < mainOptionItemArrayList.size(); i++) {
                    if(mainOptionItemArrayList.get(i).id == returnTeam.organizationId) {
                        String label =  " User";
                        if(returnTeam.memberSize > 1) {
                            label = " Users";
                        }

                        mainOptionItemArrayList.get(i).imageUrl = returnTeam.logo;
                        mainOptionItemArrayList.get(i).title = returnTeam.name;
                        mainOptionItemArrayList.get(i).subtitle = returnTeam.memberSize + label;

                    }
                }

//               Replace the stored team with the updated one
                for(int i=0; i < adminOrganizations.size(); i++) {
                    if(adminOrganizations.get(i).organizationId == returnTeam.organizationId) {
                        adminOrganizations.set(i, returnTeam);
                    }
                }

            } else if(data != null && data.hasExtra("deleted_team")){
                Organization organization = data.getParcelableExtra("deleted_team");
                returnTeam = organization;

//              Delete team
                for(int i=mainOptionItemArrayList.size()-1; i >=0; i--) {
                    if(mainOptionItemArrayList.get(i).id == returnTeam.organizationId) {
                        mainOptionItemArrayList.remove(i);
                    }
                }

//              Delete team
                for(int i= adminOrganizations.size()-1; i >=0; i--) {
                    if(adminOrganizations.get(i).organizationId == returnTeam.organizationId) {
                        adminOrganizations.remove(i);
                    }
                }
            }

            // The adapter is replaced after either branch, and also when no extra came back.
            mainOrganizationListView.setAdapter(new MainPaymentMethodsAdapter(getContext(), mainOptionItemArrayList));
            mainOrganizationListView.refreshDrawableState();
        }
    }

    @Override
    public void apiTeamService_getTeamMemberSuccess(String responseKey, ArrayList<User> users) {

        // Counts this reply. The row is added at once, and setListAdapter sorts it later.
        adminTeamsIncrement++;

        String label =  " User";
        if(users.size()> 1) {
            label = " Users";
        }

        // The team is found through the reply's key in requestToOrganizationMap. Its member count
        // is also stored on the admin organization, which is the object later passed to the detail
        // screen.
        mainOptionItemArrayList.add(new MainOptionItem(requestToOrganizationMap.get(responseKey).name, users.size() + label,
                requestToOrganizationMap.get(responseKey).logo, MainOptionItem.MainOptionItemType.AdminTeam, requestToOrganizationMap.get(responseKey).organizationId));

        for(int i=0; i< adminOrganizations.size(); i++) {
            if(adminOrganizations.get(i).organizationId == requestToOrganizationMap.get(responseKey).organizationId) {
                adminOrganizations.get(i).memberSize = users.size();
            }
        }

        // Example: with 3 admin teams, the third reply makes the counter 3, which hides the
        // loading screen, resets the counter and builds the list.
        if(adminTeamsCount <= adminTeamsIncrement) {
            showRefreshing(false);
            adminTeamsIncrement = 0;
            setListAdapter();
        }
    }

    @Override
    public void apiTeamService_getTeamMemberFailed(String responseKey, int errorCode, String errorMessageTitle, String errorMessageBody) {
        // Cancels the rest of the round first, so a failed round adds no further success rows.
        cancelAllRequests();
        // A reply that comes after the fragment was detached has no screen to show the dialog on.
        if(getActivity() == null) {
            return;
        }
        showRefreshing(false);

        //        Ask user to retry or cancel
        ApiErrorDialogButton button2 = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                // Retry re-requests every admin team, so the count and the rows of the failed round
                // are dropped first.
                adminTeamsIncrement = 0;
                mainOptionItemArrayList.clear();
                showRefreshing(true);
                getTeamMembers();
            }
        });

        String errorFragmentTitle = getString(R.string.TeamOverview_member_getTeamMemberFailed);

        // Assumes the host activity is a GenericActivity.
        new ApiErrorDialogUtil((GenericActivity) getActivity(), errorCode, errorMessageTitle, errorMessageBody, errorFragmentTitle, null, null, button2);
    }

    /**
     * Shows or hides the host GenericActivity's loading screen, and does nothing when the fragment
     * is detached.
     */
    public void showRefreshing(boolean state) {
        if(getActivity() == null) {
            return;
        }

        if(state) {
            ((GenericActivity) getActivity()).showLoadingScreen();
        } else {
            ((GenericActivity)getActivity()).hideLoadingScreen(false);
        }
    }

}
