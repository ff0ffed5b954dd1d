/*
 * Shows the signed-in user's plans in a list. On creation it fetches the member record, keeps
 * plans that are accepted or pending, and then sends one team-plans request per organization. It
 * shows the list only after every tracked request has answered, whether it succeeded or failed.
 * Team results replace listed plans that match by plan id and org id, get an admin flag from their
 * organization, and any plan whose parent id is not -1 is dropped. Tapping a plan flagged as admin
 * opens its detail screen, and an OK result from that screen reloads everything.
 */
package prilatia.net.optixapp.activities.plans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.MemberPlansAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.FullsizeMessageFragment;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

import timber.log.Timber;

public class PlanActivity
        extends SimpleActiveBookingActivity
        implements APIUserService.APIUserService_GetMember,
        APITeamService.APITeamService_getTeamPlans {

    private User user;
    private APIUserService userService;
    private APITeamService teamService;
    /**
     * Ids returned by getTeamPlans for requests still waiting for a callback; the list is shown
     * only once this is empty.
     */
    private ArrayList<String> teamPlanRequestList = new ArrayList<String>();
    private HashMap<Integer, Organization> idToOrgHashMap;
    /**
     * Plans to display; replaced wholesale by the member callback, then merged into by each team
     * callback.
     */
    private ArrayList<MemberPlan> planList = new ArrayList<MemberPlan>();
    private ArrayList<Organization> organizationsList = new ArrayList<Organization>();
    private ListView plansListView;
    private FullsizeMessageFragment fullsizeMessage;

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, PlanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        userService = new APIUserService(this);
        teamService = new APITeamService(this);
        user = APIAuthService.getAuthenticatedUser(this);
        plansListView = (ListView) findViewById(R.id.plans_list_view);
        // Hands the list to the bottom sheet delegate from the base class as its scrollable
        // element.
        getBottomSheetDelegate().setSheetOffsetForScrollableElement(plansListView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.plan_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.Plan_toolbar);
        }
        fullsizeMessage = (FullsizeMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        // The message fragment stays hidden unless setMemberPlan later finds no plans.
        if (fullsizeMessage.getView() != null) {
            fullsizeMessage.getView().setVisibility(View.GONE);
        }

        refreshPlansList();
    }

    /**
     * Loads only when both the service and an authenticated user exist; otherwise nothing is
     * fetched and no loading screen appears. The member callback carries the chain on.
     */
    private void refreshPlansList() {
        if(userService != null && user != null) {
            userService.getMember(PlanActivity.this);
            showLoadingScreen();
        }
    }

    public void pushToNextActivity(MemberPlan plan) {
        PlanDetailActivity.start(PlanActivity.this,plan,false);
    }

    public void setMemberPlan() {
        // With no plans, only the NO_PLAN message is shown and the list's adapter is left as it
        // was.
        if(planList.size() == 0) { //if user don't have plan to show
            if (fullsizeMessage.getView() != null) {
                fullsizeMessage.getView().setVisibility(View.VISIBLE);
                fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_PLAN);
            }
            return;
        }
        // Sorts by orgId ascending so plans of one organization sit together, e.g. orgIds 7, 3, 7
        // become 3, 7, 7.
        Collections.sort(planList, new Comparator<MemberPlan>() {
            @Override
            public int compare(final MemberPlan object1, final MemberPlan object2) {
                return object1.orgId - object2.orgId;
            }
        });
        idToOrgHashMap = null;
        // Rebuilt on every call so the adapter can look up each plan's organization by id.
        idToOrgHashMap = new HashMap<>();
        if(organizationsList != null && organizationsList.size() > 0) {
            for (int index = 0; index < organizationsList.size(); index++) {
                Organization organization = organizationsList.get(index);
                idToOrgHashMap.put(new Integer(organization.organizationId),organization);
            }
        }
        if(plansListView != null) {
            MemberPlansAdapter adapter = new MemberPlansAdapter(this, planList, idToOrgHashMap, user.imagePath);
            plansListView.setAdapter(adapter);
            plansListView.refreshDrawableState();
            plansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> item, View view, int position, long id) {
                    // The position indexes the adapter's displayObjects, not planList; the
                    // instanceof check ignores any entry that is not a MemberPlan.
                    Object obj = adapter.displayObjects.get(position);
                    if(obj instanceof MemberPlan) {
                        MemberPlan clickedPlan = (MemberPlan) obj;
                        if (clickedPlan.isPlanAdmin) {
                            pushToNextActivity(clickedPlan);
                        } else {
                            Toast.makeText(PlanActivity.this,"Only plans admins can see plan details",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void apiUserService_GetMemberSuccess(Member member) {
        // Only accepted or pending plans from the member record are kept.
        planList = new ArrayList<MemberPlan>();
        for(int i=0; i < member.memberPlanArrayList.size(); i++) {
            MemberPlan memberPlan = member.memberPlanArrayList.get(i);
            if (memberPlan.status == MemberPlan.MEMBERPLAN_ACCEPTED ||
                    memberPlan.status == MemberPlan.MEMBERPLAN_PENDING) {
                planList.add(memberPlan);
            }
        }
        // Kept so the team callbacks can look up admin rights per organization.
        organizationsList = member.organizationArrayList;
        for(int i=0; i < member.organizationArrayList.size(); i++) {
            Organization org = member.organizationArrayList.get(i);
            // Each request id is recorded so its callback can be matched and counted off.
            String requestId = teamService.getTeamPlans(org.organizationId,this);
            teamPlanRequestList.add(requestId);
        }
        // With no organizations no team callback will arrive, so the list is shown here instead.
        if(teamPlanRequestList.size() == 0) {
            hideLoadingScreen(false);
            setMemberPlan();
        }
    }

    @Override
    public void apiUserService_GetMemberFailed(int code, String msg, String errorString) {
        // On failure the list is built from whatever planList already holds, which is empty on a
        // first load and so shows the NO_PLAN message.
        hideLoadingScreen(false);
        setMemberPlan();
    }

    @Override
    public void APITeamService_getTeamPlansSuccess(String request, ArrayList<MemberPlan> planArrayList) {
        if(teamPlanRequestList.contains(request))
            teamPlanRequestList.remove(request);
        for (MemberPlan memberPlan : planArrayList) {
            int planIndex = -1;
            // There is no break, so if several listed plans match, the last one's index is used.
            for(int i=0; i < planList.size(); i++) { // find an already listed copy of this plan
                if (memberPlan.planId == planList.get(i).planId && memberPlan.orgId == planList.get(i).orgId) {
                    planIndex = i;
                }
            }
            // The flag becomes true at the first organization with the same id whose admin is "1",
            // and false otherwise; with no organizations the plan keeps its previous flag.
            for(Organization org : organizationsList) {
                if(org.organizationId == memberPlan.orgId && org.admin.equals("1")) {
                    memberPlan.isPlanAdmin = true;
                    break;
                } else {
                    memberPlan.isPlanAdmin = false;
                }
            }
            // A team plan with any other status neither replaces nor adds, so a copy already
            // listed from the member record stays.
            if (memberPlan.status == MemberPlan.MEMBERPLAN_ACCEPTED ||
                    memberPlan.status == MemberPlan.MEMBERPLAN_PENDING) {
                if(planIndex > -1)
                    planList.set(planIndex, memberPlan);
                else
                    planList.add(memberPlan);
            }
        }
        // Stepping i back after a removal re-checks the item that shifted into that slot, e.g.
        // parents -1, 5, 5, -1: removing at 1 brings the second 5 to index 1, which is checked
        // next.
        for(int i=0;i < planList.size(); i++) { // remove plans that have a parent plan
            if(planList.get(i).parentId != -1) {
                planList.remove(planList.get(i));
                i -= 1;
            }
        }
        // The response that empties the request list triggers the display.
        if(teamPlanRequestList.size() == 0) {
            hideLoadingScreen(false);
            setMemberPlan();
        }
    }

    @Override
    public void APITeamService_getTeamPlansFailed(String request, int code, String msg, String errorString) {
        // A failed request is still counted as answered so that loading can finish.
        if(teamPlanRequestList.contains(request))
            teamPlanRequestList.remove(request);
        Timber.i("teamPlanRequestList failed: " + code + " : " + msg + " : " + errorString);
        if(teamPlanRequestList.size() == 0) {
            hideLoadingScreen(false);
            setMemberPlan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the plan detail screen triggers a reload.
        if(requestCode == PlanDetailActivity.REQUEST_CODE_PLAN_DETAIL_ACTIVITY && resultCode == RESULT_OK)
            refreshPlansList();
    }
}
