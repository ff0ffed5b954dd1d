/*
 * Counts the member's pending plans in a background job, stores that count and posts a plan
 * notification event. onStartJob keeps the job parameters and asks for the member. The member
 * callback drops declined plans, keeps the organizations and starts one team-plan request per
 * organization, recording each request ID. Every team-plan reply, whether success or failure,
 * removes its ID, and the success path merges the team plans into the list. Once no IDs remain,
 * saveUnreadPlans counts pending plans and finishes the job, so the callbacks depend on the fields
 * that checkUnreadPlans and the member callback set first.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;

import timber.log.Timber;

public class PlansService extends JobService implements APIUserService.APIUserService_GetMember, APITeamService.APITeamService_getTeamPlans {
    private ArrayList<MemberPlan> planList = new ArrayList<>();
    private ArrayList<Organization> organizationsList = new ArrayList<>();

    private APITeamService teamService;
    private JobParameters params;

    /**
     * Scheduling again with this same ID replaces any pending PlansService job rather than
     * queueing a second one.
     */
    static final int JOB_ID = 1006;

    /**
     * Holds the request IDs of team-plan calls still awaiting a reply. When the list is empty, no
     * replies are expected and the count can be saved.
     */
    private ArrayList<String> teamPlanRequestList = new ArrayList<>();

    //
    // Public static
    //

    public static void sync(Context context) {
        ((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE))
                .schedule(new JobInfo.Builder(PlansService.JOB_ID,
                        new ComponentName(context, PlansService.class))
                        .setMinimumLatency(1)
                        .setOverrideDeadline(1)
                        .build());
    }

    //
    // Private
    //

    private void checkUnreadPlans() {
        final APIUserService userService;

        APIAuthService.getAuthenticatedUser(this);
        teamService = new APITeamService(this);
        userService = new APIUserService(this);

        try {
            userService.getMember(this);
        } catch (Exception ex) {
            Timber.e("Plan service get member error");
            // A synchronous failure ends the job with no reschedule, so the unread count stays at
            // its last stored value.
            jobFinished(params, false);
        }
    }

    public void saveUnreadPlans() {
        int unreadPlans = 0;

        for (int i = 0; i < planList.size(); i++) {
            // Only plans with status MEMBERPLAN_PENDING count as unread. For example, statuses
            // [pending, active, pending] give 2.
            if (planList.get(i).status == MemberPlan.MEMBERPLAN_PENDING) {
                unreadPlans++;
            }
        }

        RxBus.instance().send(Events.planNotification());
        PersistenceUtil.setUnreadPlansCount(this, unreadPlans);

        // Ends the work that onStartJob left running by returning true; false asks the system not
        // to retry.
        jobFinished(params, false);
    }

    @Override
    public void apiUserService_GetMemberSuccess(final Member member) {
        planList = member.memberPlanArrayList;

        for (int i = 0; i < planList.size(); i++) {
            if (planList.get(i).status == MemberPlan.MEMBERPLAN_DECLINED) {
                // Removing an item shifts later items left, so i-- checks the same index again.
                // For example, [declined, declined, pending] loses both declined plans and leaves
                // the pending one at index 0.
                planList.remove(i);
                i--;
            }
        }

        organizationsList = member.organizationArrayList;

        for (int i = 0; i < member.organizationArrayList.size(); i++) {
            teamPlanRequestList.add(teamService.getTeamPlans(member.organizationArrayList.get(i).organizationId, this));
        }

        // With no organizations no team-plan reply will ever arrive, so the count is saved here or
        // the job would never finish.
        if (teamPlanRequestList.size() == 0) {
            saveUnreadPlans();
        }
    }

    @Override
    public void apiUserService_GetMemberFailed(int errorCode, String errorTag, String errorMessage) {
        jobFinished(params, false);
    }

    @Override
    public void APITeamService_getTeamPlansSuccess(String requestID, ArrayList<MemberPlan> memberPlanList) {
        if (teamPlanRequestList.contains(requestID)) {
            teamPlanRequestList.remove(requestID);
        }

        for (MemberPlan memberPlan : memberPlanList) {
            int planIndex = -1;

            // A team plan matches a member plan only when both planId and orgId are equal; if
            // several match, the last index wins.
            for (int i = 0; i < planList.size(); i++) {
                if (memberPlan.planId == planList.get(i).planId &&
                        memberPlan.orgId == planList.get(i).orgId) {
                    planIndex = i;
                }
            }

            // isPlanAdmin becomes true only when the plan's organization has admin "1", and the
            // loop stops there. For example, with organizations [A admin "0", B admin "1"] and a
            // plan of B, A sets false and then B sets true. With no organizations the flag is left
            // unchanged.
            for (Organization organization : organizationsList) {
                if (organization.organizationId == memberPlan.orgId &&
                        organization.admin.equals("1")) {
                    memberPlan.isPlanAdmin = true;
                    break;
                } else {
                    memberPlan.isPlanAdmin = false;
                }
            }

            // A declined team plan is neither added nor used to replace anything, so a matching
            // plan already in the list stays as it was.
            if (memberPlan.status != MemberPlan.MEMBERPLAN_DECLINED) {
                if (planIndex > -1) {
                    planList.set(planIndex, memberPlan);
                } else {
                    planList.add(memberPlan);
                }
            }
        }

        // Keeps only plans whose parentId is -1, using the same i-- step so that no item is
        // skipped after a removal.
        for (int i = 0; i < planList.size(); i++) {
            if (planList.get(i).parentId != -1) {
                planList.remove(planList.get(i));
                i--;
            }
        }

        if (teamPlanRequestList.size() == 0) {
            saveUnreadPlans();
        }
    }

    @Override
    public void APITeamService_getTeamPlansFailed(String requestID, int errorCode, String errorTag, String errorMessage) {
        if (teamPlanRequestList.contains(requestID)) {
            teamPlanRequestList.remove(requestID);
        }

        // A failed request still counts as answered, so the job can finish with whatever plans
        // were gathered.
        if (teamPlanRequestList.size() == 0) {
            saveUnreadPlans();
        }
    }

    //
    // Overrides
    //

    @Override
    public boolean onStartJob(JobParameters params) {

        this.params = params;
        checkUnreadPlans();

        // Returning true tells the system the work continues asynchronously until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }
}
