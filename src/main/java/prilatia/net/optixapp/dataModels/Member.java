/*
 * Builds a venue-scoped membership snapshot from a JSON object. Scalar flags are read with
 * defaults, and the "plans" array is parsed into MemberPlan objects, keeping only those whose
 * venue id equals the given venueId. Every "organizations" entry becomes an Organization, and the
 * "membership_status" object sets four requirement flags. onBoardingDone combines those flags, so
 * its answer reflects the JSON passed to the constructor.
 */
package prilatia.net.optixapp.dataModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.teams.model.Organization;

public class Member {

    public static int ACTIVE_MEMBER;
    public static int PENDING_MEMBER;
    public static int LEADING_MEMBER;

    static {
        Member.ACTIVE_MEMBER = 1;
        Member.PENDING_MEMBER = 2;
        Member.LEADING_MEMBER = 5;
    }

    public int status;
    public int paymentMethodExempt;
    public int anonymousTracking;
    public int listOnDirectory;
    public ArrayList<MemberPlan> memberPlanArrayList;
    public ArrayList<Organization> organizationArrayList;
    //Requirements to complete on-boarding
    public boolean requiresUserPayment;
    public boolean requiresTeamPayment;
    public boolean requiresPlan;
    public boolean requiresUserDetail;

    /**
     * True only when all four requirement flags are false; for example a response containing
     * "missing_plan": true makes this false for the life of this object.
     */
    public boolean onBoardingDone() {
        return !this.requiresPlan && !this.requiresTeamPayment && !this.requiresUserDetail && !this.requiresUserPayment;
    }

    public Member(JSONObject obj, int venueId) {
        this.paymentMethodExempt = 0;
        this.anonymousTracking = 0;
        this.listOnDirectory = 0;
        // These defaults matter when "membership_status" is absent: the flags then stay false and
        // onBoardingDone reports true.
        this.requiresUserPayment = false;
        this.requiresTeamPayment = false;
        this.requiresPlan = false;
        this.requiresUserDetail = false;
        this.status = obj.optInt("status", 1);
        this.paymentMethodExempt = obj.optInt("payment_method_exempt", 0);
        this.anonymousTracking = obj.optInt("anonymous", 0);
        this.listOnDirectory = obj.optInt("list_on_directory", 0);
        final JSONArray planArray = obj.optJSONArray("plans");
        this.memberPlanArrayList = new ArrayList<MemberPlan>();
        if (planArray != null && planArray.length() > 0) {
            for (int i = 0; i < planArray.length(); ++i) {
                final JSONObject planObject = planArray.optJSONObject(i);
                final MemberPlan memberPlan = new MemberPlan(planObject);
                // Plans for other venues are dropped, so the list can be empty even when "plans"
                // has entries; a plan lacking "venue_id" parses to -1 and is kept only when
                // venueId is -1.
                if (memberPlan.venueId == venueId) {
                    this.memberPlanArrayList.add(new MemberPlan(planObject));
                }
            }
        }
        final JSONArray organizationArray = obj.optJSONArray("organizations");
        this.organizationArrayList = new ArrayList<Organization>();
        if (organizationArray != null && organizationArray.length() > 0) {
            for (int j = 0; j < organizationArray.length(); ++j) {
                final JSONObject organizationObject = organizationArray.optJSONObject(j);
                this.organizationArrayList.add(new Organization(organizationObject, true));
            }
        }
        final JSONObject membershipStatusObj = obj.optJSONObject("membership_status");
        if (membershipStatusObj != null) {
            this.requiresUserPayment = membershipStatusObj.optBoolean("missing_payment", false);
            this.requiresTeamPayment = membershipStatusObj.optBoolean("missing_team_payment", false);
            this.requiresPlan = membershipStatusObj.optBoolean("missing_plan", false);
            this.requiresUserDetail = membershipStatusObj.optBoolean("missing_required_property", false);
        }
    }
}
