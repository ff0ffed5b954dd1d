/*
 * Shows one member plan, passed in by the caller, as a detail screen and lets the member accept or
 * decline it. onCreate reads the plan and the signed-in user, then showBottomView fills a
 * container with rows built by the two row factories: one row per access, optional per-member
 * usage rows, then date, fee, terms and description rows. The accept and decline buttons go to the
 * team service when the plan has an organisation id and to the user service otherwise, with this
 * activity as the callback. Every success callback goes to planAccepted, which syncs plans,
 * reports "plan_changed" to the caller and finishes the screen; failures only hide the loader and
 * show a toast.
 */
package prilatia.net.optixapp.activities.plans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.Access;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Usage;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.PlansService;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.AutoResizeTextView;

/**
 * Extends the active-booking base screen, which supplies the toolbar and loading-screen helpers
 * used here. It implements the four accept and decline callbacks so that user and team requests
 * both report back to this same screen.
 */
public class PlanDetailActivity extends SimpleActiveBookingActivity implements APIUserService.APIUserService_AcceptPlan, APIUserService.APIUserService_DeclinePlan, APITeamService.APITeamService_acceptTeamPlan, APITeamService.APITeamService_declineTeamPlan{

    /**
     * Request code passed to startActivityForResult by start; callers match it in onActivityResult
     * to read the "plan_changed" result.
     */
    public static int REQUEST_CODE_PLAN_DETAIL_ACTIVITY = 5761;

    /**
     * Rows are appended to this view in showBottomView, so it must be looked up before that method
     * runs.
     */
    private LinearLayout contentContainerLayout;
    private APIUserService userService;
    private APITeamService teamService;
    /**
     * Signed-in user, read in onCreate; only its memberId is used, for plans that have no
     * organisation id.
     */
    private User user;
    private MemberPlan memberPlan;
    /**
     * Chooses between the two date formatters and hides the progress bars on every progress row.
     */
    private boolean onBoarding = false;

    /**
     * Starts the screen for a result, putting the plan and the onBoarding flag into the intent
     * under the keys onCreate reads back.
     */
    public static void start(Activity activity, MemberPlan memberPlan, boolean onBoarding) {
        Intent intent = new Intent(activity, PlanDetailActivity.class);
        intent.putExtra("memberPlan", memberPlan);
        intent.putExtra("onBoarding", onBoarding);
        // If the screen is already in the task it is brought forward instead of a new one being
        // made.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, REQUEST_CODE_PLAN_DETAIL_ACTIVITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_detail);

        userService = new APIUserService(this);
        teamService = new APITeamService(this);

        // Gets variables passed from the previous activity
        Intent intent = getIntent();

        // Read before the buttons are wired, because AcceptMemberPlan and DeclineMemberPlan
        // dereference user.memberId for personal plans.
        user = APIAuthService.getAuthenticatedUser(this);

        // The plan must be present: showBottomView dereferences it right away, with no null check.
        memberPlan = intent.getParcelableExtra("memberPlan");

        onBoarding = intent.getBooleanExtra("onBoarding", false);

        setupDefaultToolbar(R.string.PlanDetail_toolbar);

        contentContainerLayout = findViewById(R.id.container_bottom);

        // Runs once per creation and only appends rows; calling it again on the same layout would
        // add every row a second time.
        showBottomView();
    }

    /**
     * The new intent's extras are not read here, so a screen brought forward by start keeps
     * showing the plan it was created with.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    /**
     * Builds the whole screen from memberPlan in a fixed order: title, buttons, pending section,
     * one row or row group per access, price, contract dates, setup fee, deposit, special terms
     * and description. Rows appear in the container in the order they are added.
     */
    private void showBottomView(){

        // Stays empty when no venue or venue symbol is loaded, so amounts are then shown without a
        // symbol.
        String currencySymbol = "";


        AutoResizeTextView toolbar_title = findViewById(R.id.dialog_title_text_view);
        toolbar_title.setText(memberPlan.planName);

        // The subtitle keeps its layout text when the plan has no period.
        if(memberPlan.period != null && !memberPlan.period.equals(""))
            ((TextView)findViewById(R.id.dialog_subtitle_text_view)).setText(memberPlan.timePeriodReadable());


        // Show Accept/Decline buttons
        // Decline
        ((Button)findViewById(R.id.decline_button)).setOnClickListener(null);
        ((Button)findViewById(R.id.decline_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeclineMemberPlan();
            }
        });

        // Activate
        ((Button)findViewById(R.id.accept_button)).setOnClickListener(null);
        ((Button)findViewById(R.id.accept_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptMemberPlan();
            }
        });


        LinearLayout container_top = findViewById(R.id.container_top);
        LinearLayout fragment_secondary_container = findViewById(R.id.secondary_container);

        // The secondary section is shown only while the plan is pending and is hidden in every
        // other state.
        if(memberPlan.status == MemberPlan.MEMBERPLAN_PENDING){
            fragment_secondary_container.setVisibility(View.VISIBLE);
        }
        else{
            fragment_secondary_container.setVisibility(View.GONE);
        }

        // The currency symbol comes from the venue held statically by APIVenueService, not from
        // the plan.
        if(APIVenueService.venue != null && APIVenueService.venue.currencySymbol != null){
            currencySymbol = APIVenueService.venue.currencySymbol;
        }

        // Each non-null access makes at least one row; only the first access, i == 0, gets the
        // plan icon, and later ones pass -1 so the layout's default icon stays.
        if(memberPlan.accessArrayList != null && memberPlan.accessArrayList.size() > 0){

            for (int i = 0; i < memberPlan.accessArrayList.size(); i++) {

                Access access = memberPlan.accessArrayList.get(i);

                if(access!=null){
                    // "#.##" prints at most two decimals and drops trailing zeros, so a credit of
                    // 10.0 becomes "10" and 12.5 stays "12.5".
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");


                    String credit = decimalFormat.format(access.credit);

                    String auth = null;
                    int percent = 100;

                    // A credit above -1 means a limited allowance; -1 or less is shown as
                    // "Unlimited" with the bar at 100 percent.
                    if(access.credit > -1){
                        percent = (int)((access.credit / access.credit) * 100);
                        if(access.unit == Access.CreditUnit.CAD)
                            auth = currencySymbol+credit+" of "+currencySymbol+credit+" available";
                        else
                            auth = credit+" of "+credit+" "+access.unit+" available";
                    }
                    else{
                        percent = 100;
                        auth = "Unlimited";
                    }

                    // it is possible there is no member usage and just plan usage
                    for (Usage usage : access.usages) {

                        // percentage used of allocated budget/credit
                        if(usage!=null && access.credit > -1){

                            // Worked example: remaining 3 of a credit of 12 gives (3 / 12) * 100 =
                            // 25. Each later usage overwrites percent and auth, so with several
                            // usages the last one decides the values used by the rows after this
                            // loop.
                            percent = (int) ( (usage.remaining / access.credit) * 100.0);

                            if(access.unit == Access.CreditUnit.CAD)
                                auth = currencySymbol + decimalFormat.format(usage.remaining)+" of "+currencySymbol+credit+" available";
                            else
                                auth = decimalFormat.format(usage.remaining) + " of " + credit + " " + access.unit + " available";

                        }

                        // If individual, change title, subtitle and add members
                        if(memberPlan.individualUsage == 1){

                            // For individual plans the plan row shows the per-period allowance,
                            // for example "12 HOURS/month", rather than what is left; each
                            // member's balance goes on its own row below.
                            if(usage!=null && usage.memberUsage.size()>0 && access.credit > -1){

                                if(access.unit == Access.CreditUnit.CAD)
                                    auth = currencySymbol + credit + "/" + memberPlan.period;
                                else
                                    auth = credit + " " + access.unit+ "/" + memberPlan.period;

                            }

                            // With individual usage one plan row is added per usage, inside this
                            // loop, and none of these rows has a progress bar.
                            if(i == 0){
                                // Plan name + subtitle (unused auth or usage if member)
                                View planItemView = CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), auth, true, R.drawable.ic_plan, access.memberDiscount);

                                contentContainerLayout.addView(planItemView);
                            }
                            else{

                                View planItemView = CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), auth, true, -1, access.memberDiscount);

                                contentContainerLayout.addView(planItemView);
                            }

                            // only makes sense to show member frames if the auth is activated
                            if(usage!=null && usage.memberUsage.size()>0 && access.credit > -1){

                                // member rows show no discount line
                                float secondarySectionTopPadding = 0.0f;

                                for (int j = 0; j < usage.memberUsage.size(); j++) {

                                    // Member usage entries past the size of planMemberId are
                                    // skipped, so that list limits how many member rows appear.
                                    if(j <= usage.planMemberId.size()-1){

                                        if(access.credit > -1)
                                            percent = (int) ( (usage.memberUsage.get(j).remaining / access.credit) * 100.0);

                                        if(access.unit == Access.CreditUnit.CAD)
                                            auth = currencySymbol + decimalFormat.format(usage.memberUsage.get(j).remaining)+" of "+currencySymbol+credit+" available";
                                        else
                                            auth = decimalFormat.format(usage.memberUsage.get(j).remaining) + " of " + credit + " " + access.unit + " available";

                                        // Each member row is titled by the member name at the same
                                        // index j and carries that member's own percent and
                                        // balance.
                                        View planItemView = CreateProgressMemberPlanItemView(usage.planMemberName.get(j), auth, true, -1, percent, secondarySectionTopPadding);

                                        contentContainerLayout.addView(planItemView);
                                    }
                                }



                            }



                        } // individualUsage == 1

                    }




                    // For shared plans the row is added once per access, after the usage loop,
                    // using the percent and auth it left behind.
                    if(memberPlan.individualUsage == 0) {

                        // A zero credit gets a plain row with a null subtitle, which the row
                        // factory turns into the discount text or "No credit available".
                        if(access.credit == 0) {

                            if(i == 0){
                                // plan name + subtitle
                                View planItemView = CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), null, true, R.drawable.ic_plan, access.memberDiscount);

                                contentContainerLayout.addView(planItemView);
                            }
                            else{
                                View planItemView = CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), null, true, -1, access.memberDiscount);

                                contentContainerLayout.addView(planItemView);
                            }
                        } else {

                            // Any other credit, including unlimited, gets a progress row; an
                            // unlimited access shows "Unlimited" with percent 100.
                            if(i == 0){
                                // Plan name + subtitle (unused auth or usage if member)
                                View planItemView = CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), auth, true, R.drawable.ic_plan, percent, access.memberDiscount);

                                contentContainerLayout.addView(planItemView);
                            }
                            else{
                                View planItemView = CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), auth, true, -1, percent, access.memberDiscount);

                                contentContainerLayout.addView(planItemView);
                            }
                        }
                    }
                    else if(memberPlan.individualUsage == 1 && access.usages.size() == 0){

                        // An individual plan with no usages gets the base allowance text and
                        // percent worked out before the loop, since the loop added nothing.
                        if(i == 0){
                            // Plan name + subtitle (unused auth or usage if member)
                            View planItemView = CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), auth, true, R.drawable.ic_plan, percent, access.memberDiscount);

                            contentContainerLayout.addView(planItemView);
                        }
                        else{
                            View planItemView = CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), auth, true, -1, percent, access.memberDiscount);

                            contentContainerLayout.addView(planItemView);
                        }
                    }

                }
            }//for loop

        } //if

        // With a zero total the whole price row is hidden, though the price text below is still
        // set.
        if(memberPlan.total == 0.0f){
            RelativeLayout monthlyPriceLayout = findViewById(R.id.monthly_price_layout);
            monthlyPriceLayout.setVisibility(View.GONE);
        }

        // Plans with individualUsage other than 0, or 1 with subscribers, leave the layout's price
        // text as it is.
        if(memberPlan.individualUsage == 0){

            TextView total = findViewById(R.id.monthly_price);


            total.setText(memberPlan.getActualPriceFormatted(currencySymbol));

        }
        else if(memberPlan.individualUsage == 1 && memberPlan.subscriberArrayList.size()>0){

            TextView total = findViewById(R.id.monthly_price);

            int numOfMembers = memberPlan.subscriberArrayList.size();

            // Worked example: 3 subscribers with a total of 50 give the amount from
            // getActualPriceFormatted for 3 members, then " (3 x " plus 50 formatted with the
            // symbol, then " per person/" and the short period.
            String totalTextView = memberPlan.getActualPriceFormatted(currencySymbol, numOfMembers)+" ("+numOfMembers+ " x "+AppUtil.formatCurrency(currencySymbol, memberPlan.total)+" per person/"+memberPlan.timePeriodShort()+")";

            total.setText(totalTextView);

        }

        // The row is shown only when both dates are non-zero; an expiry of -1 or less means an
        // open-ended contract.
        if(memberPlan.effectiveDate != 0 && memberPlan.expiryDate != 0) {

            String endDate;
            // During onboarding the formatter without the UTC suffix is used; otherwise the UTC
            // one is used, and the same choice is applied to the start date below.
            if (memberPlan.expiryDate > -1) {
                if(onBoarding)
                    endDate = AppUtil.dateStringMMMD_YYYY(this, memberPlan.expiryDate);
                else
                    endDate = AppUtil.dateStringMMMD_YYYY_UTC(this, memberPlan.expiryDate);
            }
            else
                endDate = "No end date";

            String effectiveDate;
            if(onBoarding)
                effectiveDate = AppUtil.dateStringMMMD_YYYY(this, memberPlan.effectiveDate) + " - " + endDate;
            else
                effectiveDate = AppUtil.dateStringMMMD_YYYY_UTC(this, memberPlan.effectiveDate) + " - " + endDate;

            // The row text reads "<start> - <end>", for example a start date followed by " - No
            // end date".
            View planItemView_date = CreateMemberPlanItemView("Contract date", effectiveDate, false, R.drawable.ic_time);

            contentContainerLayout.addView(planItemView_date);
        }

        // A value is treated as absent when it is null, empty, the literal text "null" or "0.00";
        // terms and description below use the same test.
        if((memberPlan.setupFee != null && !memberPlan.setupFee.equals("")) && !memberPlan.setupFee.equals("null") && !memberPlan.setupFee.equals("0.00")){

            View planItemView_setupFee = CreateMemberPlanItemView("Setup fee", currencySymbol + memberPlan.setupFee, false, R.drawable.ic_invoice);

            contentContainerLayout.addView(planItemView_setupFee);
        }

        if((memberPlan.deposit != null && !memberPlan.deposit.equals("")) && !memberPlan.deposit.equals("null") && !memberPlan.deposit.equals("0.00")){

            // Uses the three-argument form, so this row keeps the layout's default icon.
            View planItemView_deposit = CreateMemberPlanItemView("Deposit", currencySymbol + memberPlan.deposit, false);

            contentContainerLayout.addView(planItemView_deposit);
        }

        if((memberPlan.specialTerms != null && !memberPlan.specialTerms.equals("")) && !memberPlan.specialTerms.equals("null") && !memberPlan.specialTerms.equals("0.00")){

            View planItemView_specialTerms = CreateMemberPlanItemView("Special terms", memberPlan.specialTerms, false, R.drawable.ic_info);

            contentContainerLayout.addView(planItemView_specialTerms);

        }

        if((memberPlan.description != null && !memberPlan.description.equals("")) && !memberPlan.description.equals("null") && !memberPlan.description.equals("0.00")){

            View planItemView_description = CreateMemberPlanItemView("Description", memberPlan.description, false, R.drawable.ic_notes);

            contentContainerLayout.addView(planItemView_description);

        }

    }

    /**
     * Shows the loader before the request; the matching callback hides it. A plan with an orgId
     * above zero is accepted as a team plan, otherwise it is accepted for the signed-in member.
     */
    private void AcceptMemberPlan() {
        showLoadingScreen();

        if(memberPlan.orgId>0) {
            teamService.acceptTeamPlan(memberPlan.orgId, memberPlan.planId, this);
        }
        else {
            userService.acceptPlan(this, memberPlan.planId, user.memberId);
        }
    }

    /**
     * Same routing as AcceptMemberPlan; a successful decline also ends in planAccepted, with
     * false.
     */
    private void DeclineMemberPlan() {
        showLoadingScreen();

        if(memberPlan.orgId>0) {
            teamService.declineTeamPlan(memberPlan.orgId, memberPlan.planId, this);
        }
        else {
            userService.declinePlan(this, memberPlan.planId, user.memberId);
        }
    }

    /**
     * Short form with no icon (-1) and no discount.
     */
    private View CreateMemberPlanItemView(String title, String subtitle, boolean SubHeader) {
        return CreateMemberPlanItemView(title, subtitle, SubHeader, -1);
    }

    /**
     * The topPadding value is passed along, but the five-argument form never reads it.
     */
    private View CreateMemberPlanItemView(String title, String subtitle, boolean topPadding, int iconResID) {
        return CreateMemberPlanItemView(title, subtitle, topPadding, iconResID, 0.0f);
    }

    /**
     * Builds a row with a title and subtitle. With no discount the simple layout is used; with a
     * discount and a null subtitle the simple layout is used and the discount text fills the
     * subtitle; with a discount and a subtitle the two-subtitle layout shows the discount on the
     * second line.
     */
    private View CreateMemberPlanItemView(String title, String subtitle, boolean topPadding, int iconResID, float memberDiscount) {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        View planDetailItemView;

        if(memberDiscount == 0.0f) {
            planDetailItemView = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle,null);
        }
        else{

            // with a discount, a subtitle gets a second subtitle line for the discount
            if(subtitle == null) {
                // only has a title and a secondary subtitle of percentage mem disc
                planDetailItemView = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle, null);
            } else {
                // In the two-subtitle layout the first subtitle is shown in the secondary colour,
                // under the discount line.
                planDetailItemView = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_subtitle, null);

                TextView mSubtitleTextView = planDetailItemView.findViewById(R.id.subtitleTextView);
                mSubtitleTextView.setTextColor(ContextCompat.getColor(this, R.color.black_secondary));

                TextView mSecondSubtitleTextView = planDetailItemView.findViewById(R.id.secondSubtitleTextView);

                mSecondSubtitleTextView.setVisibility(View.VISIBLE);

                String secondarySubtitle = decimalFormat.format(memberDiscount)+"% discount on extra usage";
                mSecondSubtitleTextView.setText(secondarySubtitle);
            }
        }

        TextView mTitleTextView = planDetailItemView.findViewById(R.id.titleTextView);
        mTitleTextView.setText(title);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        // A null subtitle with no positive discount shows "No credit available", so callers pass
        // null to mean that.
        if(subtitle!=null){
            TextView mSubtitleTextView = planDetailItemView.findViewById(R.id.subtitleTextView);
            mSubtitleTextView.setText(subtitle);
        }
        else if(memberDiscount>0.0f){
            // Worked example: a discount of 12.5 gives "12.5% discount on extra usage".
            TextView mSubtitleTextView = planDetailItemView.findViewById(R.id.subtitleTextView);

            String secondarySubtitle = decimalFormat.format(memberDiscount)+"% discount on extra usage";
            mSubtitleTextView.setText(secondarySubtitle);
        }
        else{
            TextView mSubtitleTextView = planDetailItemView.findViewById(R.id.subtitleTextView);

            String subtitleText = "No credit available";

            mSubtitleTextView.setText(subtitleText);
        }

        // -1 means no icon, and the layout's default image stays.
        if(iconResID != -1){
            ImageView mIconImageView = planDetailItemView.findViewById(R.id.iconImageView);
            mIconImageView.setBackgroundResource(iconResID);
        }


        return planDetailItemView;

    }


    /**
     * Builds a row with a title, subtitle and a usage bar. The layout is the same in both cases;
     * the discount only decides whether the second subtitle is shown.
     */
    private View CreateProgressMemberPlanItemView(String title, String subtitle, boolean topPadding, int iconResID, int percent, float memberDiscount) {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        View planDetailItemView;

        // A member row passes 0.0f here, so its discount line is always hidden.
        if(memberDiscount == 0.0f) {
            planDetailItemView = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_progress_line,null);
            planDetailItemView.findViewById(R.id.secondSubtitleTextView).setVisibility(View.GONE);
        }
        else{
            planDetailItemView = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_progress_line,null);

            TextView mSecondSubtitleTextView = planDetailItemView.findViewById(R.id.secondSubtitleTextView);

            mSecondSubtitleTextView.setVisibility(View.VISIBLE);

            String secondarySubtitle = decimalFormat.format(memberDiscount)+"% discount on extra usage";

            mSecondSubtitleTextView.setText(secondarySubtitle);
        }

        TextView mTitleTextView = planDetailItemView.findViewById(R.id.titleTextView);
        mTitleTextView.setText(title);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        TextView mSubtitleTextView = planDetailItemView.findViewById(R.id.subtitleTextView);
        mSubtitleTextView.setText(subtitle);

        // Change progress bar size
        int fullLength = 100;
        // The float round trip leaves available equal to percent, and the bar width in dp is 100
        // minus it: 25 percent left gives a 75 dp bar.
        int available = (int)(((float)percent/(float)100)*(float)100);
        // Math.min only matters for a negative percent: -20 would give 120 and is capped at 100.
        int progress = fullLength - available;

        // Cap at the full length
        progress = Math.min(progress, fullLength);

        // The grey track is always 100 dp by 6 dp. The bar is green above 50 percent, red at
        // exactly 0, where it fills the whole 100 dp, and yellow otherwise.
        View chipViewGray = planDetailItemView.findViewById(R.id.chip_view_gray);

        chipViewGray.setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(100), AppUtil.dpToPixel(6)));

        // Progress bar colour
        if (percent > 50) {
            planDetailItemView.findViewById(R.id.chip_view_progress).setBackgroundResource(R.drawable.rounded_corner_layout_green);
            planDetailItemView.findViewById(R.id.chip_view_progress).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(progress), AppUtil.dpToPixel(6)));
        } else if (percent == 0) {
            planDetailItemView.findViewById(R.id.chip_view_progress).setBackgroundResource(R.drawable.rounded_corner_layout_red);
            planDetailItemView.findViewById(R.id.chip_view_progress).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(progress), AppUtil.dpToPixel(6)));
        } else {
            planDetailItemView.findViewById(R.id.chip_view_progress).setBackgroundResource(R.drawable.rounded_corner_layout_yellow);
            planDetailItemView.findViewById(R.id.chip_view_progress).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(progress), AppUtil.dpToPixel(6)));
        }

        if(iconResID != -1){
            ImageView mIconImageView = planDetailItemView.findViewById(R.id.iconImageView);
            mIconImageView.setBackgroundResource(iconResID);
        }

        // topPadding shows the section spacer above the row.
        if(topPadding) {

            RelativeLayout mSectionTopPadding = planDetailItemView.findViewById(R.id.sectionTopPadding);

            mSectionTopPadding.setVisibility(View.VISIBLE);
        }

        // During onboarding both the track and the bar are hidden, leaving only the text.
        if(onBoarding) {

            planDetailItemView.findViewById(R.id.chip_view_gray).setVisibility(View.GONE);
            planDetailItemView.findViewById(R.id.chip_view_progress).setVisibility(View.GONE);
        }


        return planDetailItemView;

    }


    /**
     * Common end point of every success callback; the flag only picks the accepted or declined
     * toast.
     */
    public void planAccepted(boolean accepted) {

        if(accepted){
            Toast.makeText(this, R.string.PlanDetail_accepted_plan, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.PlanDetail_declined_plan, Toast.LENGTH_LONG).show();
        }

        // Plans are synced before the screen closes, so the next screen shows the new plan state.
        PlansService.sync(this);

        // The result must be set before finish(), or the caller never receives it.
        setIntentResult();

        hideLoadingScreen(true);

        finish();
    }

    // Reports back to the caller that the plan changed
    public void setIntentResult() {
        // The "plan_changed" extra is the only data returned; callers should treat RESULT_OK with
        // it as a reason to reload plans.
        Intent intent = new Intent();
        intent.putExtra("plan_changed", true);

        // Set the result back to the previous activity
        setResult(RESULT_OK, intent);

        // Also pass the result to the parent activity, if any
        Activity holdingActivity = getParent();
        // When the activity is embedded in a parent, the parent also gets the result, so the
        // parent's caller sees the change.
        if (holdingActivity == null)
            setResult(RESULT_OK, intent);
        else
            holdingActivity.setResult(RESULT_OK, intent);
    }

    /**
     * The user service reports success for a personal accept; the team success callbacks below
     * give the same result.
     */
    @Override
    public void apiUserService_AcceptPlanSuccess() {
        planAccepted(true);
    }

    @Override
    public void apiUserService_AcceptPlanFailed(int code, String message, String error) {
        // On failure the loader is hidden and the screen stays open, so the member can press the
        // button again.
        hideLoadingScreen(false);
        Toast.makeText(this, code + ": " + message + ": " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void apiUserService_DeclinePlanSuccess() {
        planAccepted(false);
    }

    @Override
    public void apiUserService_DeclinePlanFailed(int code, String message, String error) {
        // This decline failure shows only the message, while the accept failure above shows code,
        // message and error.
        hideLoadingScreen(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; true tells the framework the item
        // was handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Team callbacks end the same way as the user ones, so both plan types leave the screen with
     * the same result.
     */
    @Override
    public void APITeamService_acceptTeamPlanSuccess() {
        planAccepted(true);
    }

    @Override
    public void APITeamService_acceptTeamPlanFailed(String message, int code, String state, String stateMessage) {
        // Team failures show the state and the state message, not the message or code parameters.
        hideLoadingScreen(false);
        Toast.makeText(this, state + " " + stateMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void APITeamService_declineTeamPlanSuccess() {
        planAccepted(false);
    }

    @Override
    public void APITeamService_declineTeamPlanFailed(String message, int code, String state, String stateMessage) {
        hideLoadingScreen(false);
        Toast.makeText(this, state + " " + stateMessage, Toast.LENGTH_SHORT).show();
    }
}
