/*
 * Holds one venue's membership settings, read from a JSON object in the constructor into final
 * public fields. Most settings are int flags. Each flag uses optInt with its own fallback, so a
 * missing key gives a fixed value instead of an exception. The @Expose annotations mark every
 * field for Gson. memberTracking is meant to be compared with the MEMBER_TRACKING_LEVEL constants.
 */
package prilatia.net.optixapp.venue;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class Membership {
    @Expose
    final public int membershipId;
    @Expose
    final public int venueId;
    @Expose
    final public int socialLogin;
    @Expose
    final public int locationServices;
    @Expose
    final public int enableBeacons;
    @Expose
    final public int deskReservations;
    @Expose
    final public int requestMembership;
    @Expose
    final public int enableOrganizations;
    @Expose
    final public int enablePlans;
    @Expose
    final public int enableIssues;
    @Expose
    final public int enableScheduler;
    @Expose
    final public int enableBookingNames;
    @Expose
    final public int memberTracking;
    @Expose
    final public int disablePayments;
    @Expose
    final public int requirePaymentMethod;
    @Expose
    final public int requireMemberPlan;
    @Expose
    final public int enableMemberSubscribe;
    @Expose
    final public int requireAutopayments;
    @Expose
    final public int enableCheckins;
    @Expose
    final public int enableCheckinsCancel;
    @Expose
    final public int enableUserPosts;
    @Expose
    final public int enablePostComments;
    @Expose
    final public int enableSkipRequired;
    @Expose
    final public String subdomain;
    /**
     * Gson maps this field to the "subdomain_fqdn" key, which is the same key the constructor
     * reads by hand.
     */
    @Expose
    @SerializedName("subdomain_fqdn")
    final public String subdomainUrl;

    /**
     * These are the values expected in memberTracking. The constructor falls back to 1,
     * MEMBER_TRACKING_LEVEL_ALWAYS, when "member_tracking" is absent.
     */
    public static final int MEMBER_TRACKING_LEVEL_ALWAYS = 1;
    public static final int MEMBER_TRACKING_LEVEL_NEVER = 2;
    public static final int MEMBER_TRACKING_LEVEL_OPTIONAL = 3;

    /**
     * Each field is read from its snake_case key. optInt returns the given fallback when the key
     * is missing or its value can't be turned into an int. For example, {"venue_id": 7} yields
     * venueId 7, membershipId 0, locationServices 1 and enableIssues 0.
     */
    public Membership(JSONObject membership) {
        membershipId = membership.optInt("membership_id");
        venueId = membership.optInt("venue_id");
        socialLogin = membership.optInt("social_login", 0);
        locationServices = membership.optInt("location_services", 1);
        enableBeacons = membership.optInt("enable_beacons", 1);
        deskReservations = membership.optInt("desk_reservations", 1);
        requestMembership = membership.optInt("request_membership", 1);
        enableOrganizations = membership.optInt("enable_organizations", 1);
        enablePlans = membership.optInt("enable_plans", 1);
        enableIssues = membership.optInt("enable_issues", 0);
        enableScheduler = membership.optInt("enable_scheduler", 1);
        enableBookingNames = membership.optInt("enable_booking_names", 0);
        memberTracking = membership.optInt("member_tracking", 1);
        disablePayments = membership.optInt("disable_payments", 0);
        requirePaymentMethod = membership.optInt("require_payment_method", 0);
        requireMemberPlan = membership.optInt("require_member_plan", 0);
        enableMemberSubscribe = membership.optInt("enable_member_subscribe", 0);
        requireAutopayments = membership.optInt("require_autopayments", 0);
        enableCheckins = membership.optInt("enable_checkins", 0);
        enableCheckinsCancel = membership.optInt("enable_checkins_cancel", 0);
        enableUserPosts = membership.optInt("enable_user_posts", 0);
        enablePostComments = membership.optInt("enable_post_comments", 0);
        enableSkipRequired = membership.optInt("enable_skip_required", 0);
        // optString returns an empty string, not null, when the key is absent, so both string
        // fields are never null.
        subdomain = membership.optString("subdomain");
        subdomainUrl = membership.optString("subdomain_fqdn");
    }
}
